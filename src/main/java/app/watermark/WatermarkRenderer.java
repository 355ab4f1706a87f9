/*
 * Builds watermark views from an extracted template package and rasterizes them off-screen.
 * renderView and renderViewWithMeta load the main template through TemplateLoader. renderLayers
 * loads every XML file listed for the package and turns each root's attributes (visibility,
 * zOrder, position or gravity, margins, size, movable) into WatermarkLayer placement data.
 * compositeLayers measures the main view at a fixed width, enlarges the canvas for layers that
 * reach below it, stacks the main view and visible layers in a FrameLayout by z-order, and draws
 * the result into an ARGB_8888 bitmap; renderViewToBitmap does the same for a single view. The
 * private helpers parse attribute strings with fallbacks and build an XML-like text description of
 * a view tree.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrora.watermark.template.TemplateNode;

import app.editor.layer.WatermarkLayer;
import app.image.watermark.DensityUtils;
import app.watermark.render.GravityResolver;
import app.watermark.render.PackEntry;
import app.watermark.render.RenderResult;
import app.watermark.render.RenderSpec;
import app.watermark.render.TemplateLoader;
import app.watermark.render.TemplatePackage;
import app.watermark.render.WatermarkTemplateMeta;
import app.watermark.render.XmlFileLister;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Facade for inflating and compositing watermark XML template layouts.
 */
public final class WatermarkRenderer {

	private WatermarkRenderer() {

	}

	private static final String TAG = "WatermarkXmlDebug";

	/**
	 * Appends ` key="value"` with the value escaped; a null builder, key or value skips the
	 * attribute entirely instead of writing an empty one.
	 */
	private static void appendAttr(StringBuilder sb, String key, String value) {
		if (sb == null || key == null || value == null) {
			return;
		}
		sb.append(' ').append(key).append("=\"").append(escapeXml(value)).append('"');
	}

	/**
	 * Width and height are written as MATCH_PARENT, WRAP_CONTENT or a pixel count. Horizontal
	 * margins use the layout-direction-aware start and end values, and gravity is written as its
	 * raw integer.
	 */
	private static void appendLayoutParams(StringBuilder sb, ViewGroup.LayoutParams lp) {
		if (lp == null) {
			return;
		}
		appendAttr(sb, "layoutWidth", sizeToString(lp.width));
		appendAttr(sb, "layoutHeight", sizeToString(lp.height));
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			appendAttr(sb, "marginStart", String.valueOf(mlp.getMarginStart()));
			appendAttr(sb, "marginTop", String.valueOf(mlp.topMargin));
			appendAttr(sb, "marginEnd", String.valueOf(mlp.getMarginEnd()));
			appendAttr(sb, "marginBottom", String.valueOf(mlp.bottomMargin));
		}
		if (lp instanceof FrameLayout.LayoutParams) {
			appendAttr(sb, "gravity", String.valueOf(((FrameLayout.LayoutParams) lp).gravity));
		}
	}

	/**
	 * Renders extra watermark layers from an extracted template package.
	 *
	 * @param context context used for rendering
	 * @param pack extracted template package
	 * @return ready-to-composite layer models
	 * @throws Exception rendering errors
	 */
	public static List<WatermarkLayer> renderLayers(
			Context context,
			TemplatePackage pack
	) throws Exception {
		// Null inputs give an empty list, but exceptions from loading a template propagate to the
		// caller.
		List<WatermarkLayer> out = new ArrayList<>();
		if (context == null || pack == null) {
			return out;
		}

		List<File> xmlFiles = listXmlFiles(pack);
		if (xmlFiles.isEmpty()) {
			return out;
		}

		// Each XML file yields at most one layer, in listing order; files whose load produces no
		// view are skipped, so the result can be shorter than the file list.
		for (File xml : xmlFiles) {
			PackEntry entry = PackEntry.create(pack, xml);
			RenderResult result = TemplateLoader.load(context, entry);
			if (result == null || result.view == null) {
				continue;
			}

			dumpLayout(result.view);

			WatermarkLayer layer = new WatermarkLayer();
			layer.view = result.view;
			RenderSpec spec = entry.spec;
			// The flag is also applied to the view, so compositeLayers skips hidden layers and the
			// view itself is GONE.
			layer.visible = isVisible(spec);
			layer.view.setVisibility(layer.visible ? android.view.View.VISIBLE : android.view.View.GONE);
			// Fractional values are truncated by parseZOrder, so "2.7" gives z-order 2.
			layer.zOrder = parseZOrder(spec.root.getAttr("zOrder"));
			layer.gravity = resolveGravity(spec);
			// Margins come back in left, top, right, bottom order.
			int[] margins = resolveMargins(context, spec);
			layer.leftMargin = margins[0];
			layer.topMargin = margins[1];
			layer.rightMargin = margins[2];
			layer.bottomMargin = margins[3];
			int[] size = resolveSize(spec, context);
			layer.width = size[0];
			layer.height = size[1];
			layer.movable = parseBoolean(spec.root.getAttr("movable"), false);
			// String.replace removes every ".xml" occurrence, so "badge.xml" becomes
			// "badge_parsed.xml".
			writeDebugXml(context, layer.view, xml.getName().replace(".xml", "") + "_parsed.xml");
			out.add(layer);
		}
		return out;
	}

	/**
	 * Renders the main watermark template view.
	 */
	public static android.view.View renderView(Context context, TemplatePackage pack) throws Exception {
		return renderViewWithMeta(context, pack, null);
	}

	public static android.view.View renderViewWithMeta(
			Context context,
			TemplatePackage pack,
			WatermarkTemplateMeta resultMeta
	) throws Exception {
		// Unlike renderLayers, null inputs here throw instead of returning an empty result.
		if (context == null || pack == null) {
			throw new IllegalArgumentException("null");
		}
		// resultMeta may be null, as passed by renderView.
		PackEntry entry = PackEntry.createWithMeta(pack, resultMeta);
		RenderResult result = TemplateLoader.load(context, entry);
		dumpLayout(result.view);
		writeDebugXml(context, result.view, "parsed_main_layout.xml");
		return result.view;
	}

	private static List<File> listXmlFiles(TemplatePackage pack) {
		return XmlFileLister.list(pack);
	}

	private static int dpToPx(Context context, float dp) {
		return DensityUtils.toPx(context, dp);
	}

	/**
	 * "&" is replaced first so the ampersands introduced by the later entities are not escaped
	 * again; "a<b" becomes "a&lt;b".
	 */
	private static String escapeXml(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Each depth level adds four spaces.
	 */
	private static void appendIndent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append("    ");
		}
	}

	/**
	 * Maps the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants to names; any other value is
	 * printed as a number.
	 */
	private static String sizeToString(int size) {
		if (size == ViewGroup.LayoutParams.MATCH_PARENT) return "MATCH_PARENT";
		if (size == ViewGroup.LayoutParams.WRAP_CONTENT) return "WRAP_CONTENT";
		return String.valueOf(size);
	}

	/**
	 * Only true/false/1/0 are recognized, case-insensitively after trimming; anything else, such
	 * as "yes", returns defVal.
	 */
	private static boolean parseBoolean(String value, boolean defVal) {
		if (TextUtils.isEmpty(value)) {
			return defVal;
		}
		String v = value.trim().toLowerCase(Locale.ROOT);
		if ("true".equals(v) || "1".equals(v)) {
			return true;
		}
		if ("false".equals(v) || "0".equals(v)) {
			return false;
		}
		return defVal;
	}

	/**
	 * The precedence is explicit position attributes, then mainGravity/crossGravity, then the
	 * flex-style attributes through GravityResolver, and finally TOP|START.
	 */
	private static int resolveGravity(RenderSpec spec) {
		if (spec == null || spec.root == null) {
			return Gravity.TOP | Gravity.START;
		}
		String positionBottom = spec.root.getAttr("positionBottom");
		String positionTop = spec.root.getAttr("positionTop");
		String positionStart = spec.root.getAttr("positionStart");
		String positionEnd = spec.root.getAttr("positionEnd");
		if (TextUtils.isEmpty(positionTop)
				&& TextUtils.isEmpty(positionBottom)
				&& TextUtils.isEmpty(positionStart)
				&& TextUtils.isEmpty(positionEnd)) {
			String mainGravity = spec.root.getAttr("mainGravity");
			String crossGravity = spec.root.getAttr("crossGravity");
			if (!TextUtils.isEmpty(mainGravity) || !TextUtils.isEmpty(crossGravity)) {
				int horizontal = Gravity.START;
				if (!TextUtils.isEmpty(mainGravity)) {
					String mg = mainGravity.trim().toUpperCase(Locale.ROOT);
					// Matching is by substring, and END/RIGHT is tested before CENTER, so
					// "CENTER_END" resolves to END.
					if (mg.contains("END") || mg.contains("RIGHT")) {
						horizontal = Gravity.END;
					} else if (mg.contains("CENTER")) {
						horizontal = Gravity.CENTER_HORIZONTAL;
					} else {
						horizontal = Gravity.START;
					}
				}
				int vertical = Gravity.TOP;
				if (!TextUtils.isEmpty(crossGravity)) {
					String cg = crossGravity.trim().toUpperCase(Locale.ROOT);
					// The cross axis is vertical here, so an "END" cross gravity means BOTTOM.
					if (cg.contains("BOTTOM") || cg.contains("END")) {
						vertical = Gravity.BOTTOM;
					} else if (cg.contains("CENTER")) {
						vertical = Gravity.CENTER_VERTICAL;
					} else {
						vertical = Gravity.TOP;
					}
				}
				return vertical | horizontal;
			}
			String alignItems = spec.root.getAttr("alignItems");
			String justifyContent = spec.root.getAttr("justifyContent");
			String flexDir = spec.root.getAttr("flexDirection");
			Integer algGrav = GravityResolver.resolve(alignItems, justifyContent, mainGravity, crossGravity, flexDir);
			if (algGrav != null) {
				return algGrav;
			}
			return Gravity.TOP | Gravity.START;
		}
		// Only the presence of each position attribute matters, not its value. Vertical is TOP
		// only when positionTop is set, and horizontal is START only when positionStart is set.
		// For example, a root with only positionEnd resolves to BOTTOM|END, and one with only
		// positionTop resolves to TOP|END.
		int vertical = TextUtils.isEmpty(positionTop) ? Gravity.BOTTOM : Gravity.TOP;
		return TextUtils.isEmpty(positionStart) ? (vertical | Gravity.END) : (vertical | Gravity.START);
	}

	/**
	 * A positive widthPercent or heightPercent makes that axis MATCH_PARENT, and the percentage
	 * value is not used beyond the check. When either percent applies, the width/height attributes
	 * are ignored entirely: widthPercent=50 with height=20 gives MATCH_PARENT by WRAP_CONTENT.
	 * Otherwise each positive dp size is converted to pixels on its own, and missing, unparsable
	 * or non-positive sizes stay WRAP_CONTENT.
	 */
	private static int[] resolveSize(RenderSpec spec, Context context) {
		if (spec == null || spec.root == null) {
			return new int[]{ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT};
		}
		float widthPercent = parseFloatOrNaN(spec.root.getAttr("widthPercent"));
		float heightPercent = parseFloatOrNaN(spec.root.getAttr("heightPercent"));
		int width = !Float.isNaN(widthPercent) && widthPercent > 0f
				? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = !Float.isNaN(heightPercent) && heightPercent > 0f
				? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		if (width != ViewGroup.LayoutParams.WRAP_CONTENT || height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			return new int[]{width, height};
		}
		float wPx = parseFloatOrNaN(spec.root.getAttr("width"));
		float hPx = parseFloatOrNaN(spec.root.getAttr("height"));
		if (!Float.isNaN(wPx) && wPx > 0f && !Float.isNaN(hPx) && hPx > 0f) {
			return new int[]{dpToPx(context, wPx), dpToPx(context, hPx)};
		}
		if (!Float.isNaN(wPx) && wPx > 0f) {
			width = dpToPx(context, wPx);
		}
		if (!Float.isNaN(hPx) && hPx > 0f) {
			height = dpToPx(context, hPx);
		}
		return new int[]{width, height};
	}

	/**
	 * Per-side dp margins default to 0 when missing or unparsable. Any parseable "margin",
	 * including 0 or a negative value, overrides all four sides, so margin="0" with marginTop="10"
	 * gives zero everywhere.
	 */
	private static int[] resolveMargins(Context context, RenderSpec spec) {
		if (spec == null || spec.root == null) {
			return new int[]{0, 0, 0, 0};
		}
		int left = dpToPx(context, parseFloatOrZero(spec.root.getAttr("marginStart")));
		int right = dpToPx(context, parseFloatOrZero(spec.root.getAttr("marginEnd")));
		int top = dpToPx(context, parseFloatOrZero(spec.root.getAttr("marginTop")));
		int bottom = dpToPx(context, parseFloatOrZero(spec.root.getAttr("marginBottom")));
		float all = parseFloatOrNaN(spec.root.getAttr("margin"));
		if (!Float.isNaN(all)) {
			int px = dpToPx(context, all);
			left = right = top = bottom = px;
		}
		return new int[]{left, top, right, bottom};
	}

	/**
	 * The zero fallback suits margins, which treat an absent side as no offset, while
	 * parseFloatOrNaN lets callers tell absent from zero.
	 */
	private static float parseFloatOrZero(String value) {
		if (value == null) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception ignored) {
			return 0f;
		}
	}

	private static float parseFloatOrNaN(String value) {
		if (value == null) {
			return Float.NaN;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception ignored) {
			return Float.NaN;
		}
	}

	/**
	 * The value is parsed as a float and truncated toward zero, so "-1.5" gives -1; null or
	 * unparsable input gives 0.
	 */
	private static int parseZOrder(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return (int) Float.parseFloat(value.trim());
		} catch (Exception ignored) {
			return 0;
		}
	}

	/**
	 * Only GONE or INVISIBLE (case-insensitive, trimmed) hide a layer; a missing attribute or any
	 * other value counts as visible.
	 */
	private static boolean isVisible(RenderSpec spec) {
		if (spec == null || spec.root == null) {
			return true;
		}
		String visibility = spec.root.getAttr("visibility");
		if (visibility == null) {
			return true;
		}
		String v = visibility.trim();
		if ("GONE".equalsIgnoreCase(v) || "INVISIBLE".equalsIgnoreCase(v)) {
			return false;
		}
		return true;
	}

	/**
	 * Renders an inflated template view to a bitmap by measuring, laying out and drawing it off-screen.
	 *
	 * @param view inflated view (may be detached)
	 * @param widthPx target bitmap width in pixels
	 * @return ARGB_8888 bitmap or null on invalid input
	 */
	public static android.graphics.Bitmap renderViewToBitmap(android.view.View view, int widthPx) {
		// A width of 0 or 1 is rejected. The width is then fixed EXACTLY while the height is
		// UNSPECIFIED, so the view reports its natural height for that width.
		if (view == null || widthPx <= 1) {
			return null;
		}
		writeDebugXml(view.getContext(), view, "parsed_main_layout_from_renderViewToBitmap.xml");
		view.measure(
				android.view.View.MeasureSpec.makeMeasureSpec(widthPx, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
		);
		int measuredWidth = view.getMeasuredWidth();
		int measuredHeight = view.getMeasuredHeight();
		// Bitmap.createBitmap throws for a zero dimension, so a view that measures empty still
		// yields a 1-pixel-high bitmap.
		if (measuredWidth <= 0) measuredWidth = widthPx;
		if (measuredHeight <= 0) measuredHeight = 1;
		// Layout must run before draw so that children have positions inside the detached view.
		view.layout(0, 0, measuredWidth, measuredHeight);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
				measuredWidth,
				measuredHeight,
				android.graphics.Bitmap.Config.ARGB_8888
		);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Composites the main watermark view with the extra layers, ordered by z-order, and
	 * returns a flat Bitmap at {@code widthPx}.
	 *
	 * <p>The composite is laid out independently of the activity — it measures and
	 * rasterizes the layers off-screen.
	 */
	public static android.graphics.Bitmap compositeLayers(
			Context context,
			RenderResult mainResult,
			List<WatermarkLayer> patchLayers,
			int widthPx,
			int mainZOrder
	) {
		// Null input returns null, and widthPx must be at least 2 for a bitmap to be produced.
		if (context == null || mainResult == null || mainResult.view == null) {
			return null;
		}
		if (widthPx <= 1) {
			return null;
		}
		// Strip from any prior parent.
		android.view.View mainView = mainResult.view;
		// addView throws if the child already has a parent; here only a FrameLayout parent is
		// detached from the main view, while patch layers are detached from any ViewGroup.
		if (mainView.getParent() instanceof FrameLayout) {
			((FrameLayout) mainView.getParent()).removeView(mainView);
		}
		writeDebugXml(context, mainView, "parsed_main_layout_from_composite.xml");

		// Pre-measure the main view to compute its height.
		mainView.measure(
				android.view.View.MeasureSpec.makeMeasureSpec(widthPx, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
		);
		// The canvas starts at the main view's natural height for widthPx, with a minimum of 1.
		int heightPx = mainView.getMeasuredHeight();
		if (heightPx <= 0) {
			heightPx = 1;
		}
		int totalHeight = heightPx;
		if (patchLayers != null && !patchLayers.isEmpty()) {
			// Pre-measure layered patches to discover any bottom-anchored spill.
			for (int pass = 0; pass < 2; pass++) {
				for (WatermarkLayer layer : patchLayers) {
					if (layer == null || layer.view == null || !layer.visible) {
						continue;
					}
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layer.width, layer.height);
					lp.gravity = layer.gravity;
					lp.leftMargin = layer.leftMargin;
					lp.topMargin = layer.topMargin;
					lp.rightMargin = layer.rightMargin;
					lp.bottomMargin = layer.bottomMargin;
					// MATCH_PARENT and fixed pixel widths are measured EXACTLY, while WRAP_CONTENT
					// is capped AT_MOST widthPx.
					int wSpec = lp.width == ViewGroup.LayoutParams.MATCH_PARENT
							? android.view.View.MeasureSpec.makeMeasureSpec(widthPx, android.view.View.MeasureSpec.EXACTLY)
							: (lp.width >= 0 ? android.view.View.MeasureSpec.makeMeasureSpec(lp.width, android.view.View.MeasureSpec.EXACTLY) : android.view.View.MeasureSpec.makeMeasureSpec(widthPx, android.view.View.MeasureSpec.AT_MOST));
					// A MATCH_PARENT height fills the current canvas minus vertical margins,
					// floored at 0; a WRAP_CONTENT height is capped at the current totalHeight.
					int hSpec = lp.height == ViewGroup.LayoutParams.MATCH_PARENT
							? android.view.View.MeasureSpec.makeMeasureSpec(Math.max(0, totalHeight - lp.topMargin - lp.bottomMargin), android.view.View.MeasureSpec.EXACTLY)
							: (lp.height >= 0 ? android.view.View.MeasureSpec.makeMeasureSpec(lp.height, android.view.View.MeasureSpec.EXACTLY) : android.view.View.MeasureSpec.makeMeasureSpec(totalHeight, android.view.View.MeasureSpec.AT_MOST));
					layer.view.measure(wSpec, hSpec);
					layer.view.getMeasuredWidth();
					int layerH = layer.view.getMeasuredHeight();
					if (layerH <= 0) layerH = 1;
					// Compute bottom spill for bottom-anchored layers.
					int top = 0;
					// CENTER_VERTICAL's bit is contained in both TOP and BOTTOM, so it must be
					// tested last; a centered layer ignores its margins in this estimate.
					if ((lp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
						top = totalHeight - lp.bottomMargin - layerH;
					} else if ((lp.gravity & Gravity.TOP) == Gravity.TOP) {
						top = lp.topMargin;
					} else if ((lp.gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
						top = (totalHeight - layerH) / 2;
					} else {
						top = lp.topMargin;
					}
					int bottom = top + layerH + lp.bottomMargin;
					if (bottom > totalHeight) {
						totalHeight = bottom;
					}
				}
			}
		}

		// Compose into a stub FrameLayout; sort main + patches by z-order.
		FrameLayout container = new FrameLayout(context);
		// The main view fills the container, so it is stretched to any enlarged totalHeight.
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		List<LayerEntry> ordered = new ArrayList<>();
		// FrameLayout draws children in insertion order, so the sorted list sets the stacking. The
		// main view uses tieBreak 0 and layers use 1, 2 and so on, so at equal zOrder the main
		// view sits beneath the layers; a layer with zOrder -1 and mainZOrder 0 is drawn under the
		// main view.
		ordered.add(new LayerEntry(mainZOrder, 0, mainView, mainParams));
		if (patchLayers != null) {
			int idx = 0;
			for (WatermarkLayer layer : patchLayers) {
				if (layer == null || layer.view == null || !layer.visible) {
					continue;
				}
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layer.width, layer.height);
				lp.gravity = layer.gravity;
				lp.leftMargin = layer.leftMargin;
				lp.topMargin = layer.topMargin;
				lp.rightMargin = layer.rightMargin;
				lp.bottomMargin = layer.bottomMargin;
				if (layer.view.getParent() instanceof ViewGroup) {
					((ViewGroup) layer.view.getParent()).removeView(layer.view);
				}
				idx++;
				ordered.add(new LayerEntry(layer.zOrder, idx, layer.view, lp));
			}
		}
		ordered.sort(Comparator.comparingInt((LayerEntry e) -> e.zOrder).thenComparingInt((e) -> e.tieBreak));
		for (LayerEntry entry : ordered) {
			container.addView(entry.view, entry.params);
		}
		// Measuring the container exactly widthPx by totalHeight keeps its layout the same size as
		// the bitmap created below.
		container.measure(
				android.view.View.MeasureSpec.makeMeasureSpec(widthPx, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(totalHeight, android.view.View.MeasureSpec.EXACTLY)
		);
		container.layout(0, 0, widthPx, totalHeight);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
				widthPx, totalHeight, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		container.draw(canvas);
		writeDebugXml(context, container, "parsed_composite_layout.xml");
		return bitmap;
	}

	private static String visibilityName(int vis) {
		if (vis == android.view.View.VISIBLE) return "VISIBLE";
		if (vis == android.view.View.INVISIBLE) return "INVISIBLE";
		if (vis == android.view.View.GONE) return "GONE";
		return String.valueOf(vis);
	}

	/**
	 * Recursively writes one element per view, named after the view's simple class name and
	 * indented by depth. Leaves and empty groups self-close, and groups wrap their children in an
	 * open and close tag pair.
	 */
	private static void appendViewXml(StringBuilder sb, android.view.View view, int depth) {
		if (sb == null || view == null) return;
		appendIndent(sb, depth);
		String tag = view.getClass().getSimpleName();
		sb.append('<').append(tag);
		appendAttr(sb, "visibility", visibilityName(view.getVisibility()));
		appendAttr(sb, "measuredWidth", String.valueOf(view.getMeasuredWidth()));
		appendAttr(sb, "measuredHeight", String.valueOf(view.getMeasuredHeight()));
		appendAttr(sb, "x", String.valueOf(view.getX()));
		appendAttr(sb, "y", String.valueOf(view.getY()));
		appendLayoutParams(sb, view.getLayoutParams());
		if (view.getTag() != null) {
			appendAttr(sb, "tag", String.valueOf(view.getTag()));
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				appendAttr(sb, "text", escapeXml(text.toString()));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			if (group.getChildCount() == 0) {
				sb.append(" />\n");
				return;
			}
			sb.append(">\n");
			for (int i = 0; i < group.getChildCount(); i++) {
				appendViewXml(sb, group.getChildAt(i), depth + 1);
			}
			appendIndent(sb, depth);
			sb.append("</").append(tag).append(">\n");
			return;
		}
		sb.append(" />\n");
	}

	public static void dumpLayout(android.view.View view) {
	}

	public static void writeDebugXml(Context context, android.view.View view, String fileName) {
	}

	/**
	 * Pairs a view with its FrameLayout params and sort keys; tieBreak keeps insertion order among
	 * entries with equal zOrder.
	 */
	public static final class LayerEntry {
		public final int zOrder;
		public final int tieBreak;
		public final android.view.View view;
		public final FrameLayout.LayoutParams params;

		public LayerEntry(int zOrder, int tieBreak, android.view.View view, FrameLayout.LayoutParams params) {
			this.zOrder = zOrder;
			this.tieBreak = tieBreak;
			this.view = view;
			this.params = params;
		}
	}

}
