/*
 * Builds an Android view tree from a parsed watermark template. render sets the theme colors in
 * the shared RenderScope, then createNodeView walks the TemplateNode tree and maps each tag to a
 * widget factory, handing flex, vertical and layered item containers to TemplateLayoutBuilder.
 * Item layouts put their node into the scope so nested title, text and content views can read the
 * item's title, content and hint. They also record the view that shows each item's value in a map
 * keyed by item id, which is returned with the root in a RenderResult. Text mostly comes from
 * ItemState.itemTexts, falling back through node attributes to fixed placeholders, and http, https
 * and file images load through Glide.
 */
package app.watermark.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.collage.AppSettings;
import app.core.base.location.LocationInfo;
import app.watermark.map.CornerMapView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.talrora.watermark.template.TemplateNode;
import com.talrora.watermark.widget.AltitudeView;
import com.talrora.watermark.widget.AzimuthView;
import com.talrora.watermark.widget.CoordinateView;
import com.talrora.watermark.widget.DateTimeTextView;
import com.talrora.watermark.widget.DeviceModelView;
import com.talrora.watermark.widget.ItemTitleView;
import com.talrora.watermark.widget.SoundView;
import com.talrora.watermark.widget.WeatherTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TemplateViewRenderer {

    /**
     * Holds the theme colors and the current item node for the tree being built. render and
     * createItemLayout save and restore these values around their work, so nested items see their
     * own item node and the earlier values come back afterwards, even when an exception is thrown.
     */
    private final RenderScope scope = new RenderScope();
    /**
     * Built with this renderer, so the builder works on the same instance and the same scope while
     * it builds flex, vertical and layered item containers.
     */
    private final TemplateLayoutBuilder itemBuilder = new TemplateLayoutBuilder(this);

    /**
     * Colors given through setThemeColors. When non-null they take precedence over the package
     * config's theme colors on every later render call.
     */
    private Map<String, String> themeColors;

    /**
     * Returns the same scope this renderer changes during render, so its values describe the tree
     * currently being built.
     */
    public RenderScope getScope() { return scope; }

    /**
     * Stores the map reference as given. Passing null lets later renders take their colors from
     * the package config again.
     */
    public void setThemeColors(Map<String, String> colors) {
        this.themeColors = colors;
    }

    /**
     * Validates the inputs, resolves the theme colors, then builds the whole tree from spec.root.
     * The map starts empty and is filled with item id to content view entries as item layouts are
     * built. Because render changes the scope during the call, one instance builds one tree at a
     * time.
     */
    public RenderResult render(Context context, TemplatePackage pkg, RenderSpec spec, ItemState state) {
        if (context == null) throw new IllegalArgumentException("context is null");

        if (pkg == null) throw new IllegalArgumentException("templatePackage is null");
        if (spec == null) throw new IllegalArgumentException("spec is null");

        // A fresh resolver per call, bound to this package, resolves drawable paths for the
        // factories below.
        ResourceResolver resolver = new ResourceResolver(pkg);

        Map<Integer, View> map = new HashMap<>();

        // 渲染期间临时设置主题色，结束后恢复原值
        java.util.Map<String, String> prevThemeColors = scope.getThemeColors();
        // Clearing first means that a render with neither explicit colors nor package config
        // colors runs with null colors, not with whatever the scope held before.
        scope.setThemeColors(null);
        if (themeColors != null) {
            scope.setThemeColors(themeColors);
        } else if (pkg.getConfig() != null) {
            scope.setThemeColors(pkg.getConfig().themeColors);
        }

        try {
            // The root has no enclosing item, so -1 is passed. The leaf factories only read
            // itemTexts for positive ids, except ItemContentView, which also accepts 0.
            View root = createNodeView(context, resolver, spec, pkg, state, spec.root, map, -1);
            // 递归关闭 clipChildren
            ViewStyler.disableClipRecursive(root, 0);
            return new RenderResult(root, map);
        } finally {
            // Restored in finally, so an exception in a factory does not leave this render's
            // colors in the scope.
            scope.setThemeColors(prevThemeColors);
        }
    }

    /**
     * Dispatches on node.tagName using exact, case-sensitive matches, and any tag not listed
     * becomes a vertical container built by itemBuilder. resolvedItemId is the id of the nearest
     * enclosing item layout, or -1, and leaf widgets use it to look up their text in
     * state.itemTexts. The content map collects item id to content view entries.
     */
    public View createNodeView(
            Context context,
            ResourceResolver resolver,
            RenderSpec spec,
            TemplatePackage pkg,
            ItemState state,
            TemplateNode node,
            Map<Integer, View> content,
            int resolvedItemId
    ) {
        // A null node still yields an empty FrameLayout, so callers get a view they can add
        // without a null check.
        if (node == null) return new FrameLayout(context);

        if ("View".equals(node.tagName)) {
            return createPlainView(context, resolver, node);
        } else if ("ImageView".equals(node.tagName)) {
            return createImageView(context, resolver, node);
        } else if ("TextView".equals(node.tagName)) {
            return createTextView(context, resolver, node, state, resolvedItemId);
        } else if ("DateTimeView".equals(node.tagName)) {
            return createDateTimeView(context, resolver, node);
        } else if ("LocationView".equals(node.tagName)) {
            // 占位文本
            String fallback = node.getAttr("text");
            // The placeholder is the first non-empty value among text, content and errorText, else
            // '--'. A non-empty state text for the item then replaces it inside
            // createCounterTextView.
            if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("content");
            if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("errorText");
            if (TextUtils.isEmpty(fallback)) fallback = "--";
            return createCounterTextView(context, resolver, node, state, resolvedItemId, fallback);
        } else if ("WeatherView".equals(node.tagName)) {
            return createWeatherView(context, resolver, node);
        } else if ("SoundView".equals(node.tagName)) {
            return createSoundView(context, resolver, node, state, resolvedItemId);
        } else if ("PhotographCounterView".equals(node.tagName)) {
            // Counter, IMEI and time point nodes reuse the same plain text factory and differ only
            // in the placeholder shown when state has no text.
            return createCounterTextView(context, resolver, node, state, resolvedItemId, "0");
        } else if ("AltitudeView".equals(node.tagName)) {
            return createAltitudeView(context, resolver, node, state, resolvedItemId);
        } else if ("AzimuthView".equals(node.tagName)) {
            return createAzimuthView(context, resolver, node, state, resolvedItemId);
        } else if ("BarcodeView".equals(node.tagName)) {
            // BarcodeView is rendered as a text hint, while LiveAIBarCodeView below is rendered as
            // an image.
            return createScanHintView(context, resolver, node);
        } else if ("CarPlateView".equals(node.tagName) || "OtherCarPlateView".equals(node.tagName)) {
            // Both plate tags share one factory. Neither reads state text, so the result shows the
            // node's defaultHint.
            return createCarPlateView(context, resolver, node);
        } else if ("LiveAIBarCodeView".equals(node.tagName)) {
            return createBarcodeImageView(context, resolver, node);
        } else if ("MapView".equals(node.tagName)) {
            return createMapView(context, resolver, node);
        } else if ("IMEIView".equals(node.tagName)) {
            return createCounterTextView(context, resolver, node, state, resolvedItemId, "----");
        } else if ("TimePointView".equals(node.tagName)) {
            return createCounterTextView(context, resolver, node, state, resolvedItemId, "--:--");
        } else if ("HelmetView".equals(node.tagName)) {
            return createHelmetView(context, resolver, node);
        } else if ("RecognizeView".equals(node.tagName)) {
            // RecognizeView produces a GONE view, so it takes no space in its parent.
            return createEmptyView(context);
        } else if ("ItemContentView".equals(node.tagName)) {
            return createItemContentView(context, resolver, node, state, resolvedItemId);
        } else if ("ItemTitleView".equals(node.tagName)) {
            return createItemTitleView(context, resolver, node);
        } else if ("CoordinateView".equals(node.tagName) || "CoordinateInternationalView".equals(node.tagName)) {
            return createCoordinateView(context, resolver, node, state, resolvedItemId);

        } else if ("DeviceModelView".equals(node.tagName)) {
            return createDeviceModelView(context, resolver, node);
        } else if ("NicknameView".equals(node.tagName)) {
            // 昵称（预览/占位）
            return createNicknameView(context, resolver, node, "--");

        } else if ("Layout".equals(node.tagName) || "FlowLayout".equals(node.tagName)) {
            // Layout and FlowLayout both go to the flex builder, which receives the current
            // resolvedItemId unchanged.
            return itemBuilder.buildFlexLayout(context, resolver, spec, pkg, state, node, content, resolvedItemId);
        } else if ("ItemLayout".equals(node.tagName) ||
                "CustomItemLayout".equals(node.tagName) ||
                "CompatItemLayout".equals(node.tagName) ||
                "CompatItemLayout2".equals(node.tagName)) {
            // Item layouts take their own item id from the node's id attribute, so resolvedItemId
            // is not passed on.
            return createItemLayout(context, resolver, spec, pkg, state, node, content);
        }

        // 兜底：纵向容器
        return itemBuilder.buildVerticalLayout(context, resolver, spec, pkg, state, node, content, resolvedItemId);
    }

    // ---------------- 具体 view 创建 ----------------

    private View createPlainView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        // A block that shows only a background. Min sizes are read in dp and applied only when
        // positive, so a missing or unparsable value, read as -1, leaves the View default of zero.
        View v = new View(ctx);

        // background
        ViewStyler.applyBackground(v, ctx, node, resolver, scope.getThemeColors());


        float minH = ViewStyler.parseFloat(node.getAttr("minHeight"), -1);
        if (minH > 0) v.setMinimumHeight(ViewStyler.dpToPx(ctx, minH));

        float minW = ViewStyler.parseFloat(node.getAttr("minWidth"), -1);
        if (minW > 0) v.setMinimumWidth(ViewStyler.dpToPx(ctx, minW));
        return v;
    }

    /**
     * Builds an ImageView from src, sizing, scale, background and padding attributes. width and
     * height are kept as pixel targets for loadImage, with -1 when absent or not positive, in
     * which case loadImage falls back to a display-based size.
     */
    private View createImageView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        ImageView iv = new ImageView(ctx);

        float wDp = ViewStyler.parseFloat(node.getAttr("width"), -1);
        float hDp = ViewStyler.parseFloat(node.getAttr("height"), -1);
        int w = wDp > 0 ? ViewStyler.dpToPx(ctx, wDp) : -1;
        int h = hDp > 0 ? ViewStyler.dpToPx(ctx, hDp) : -1;

        String src = node.getAttr("src");
        if (!TextUtils.isEmpty(src)) {
            String trimmed = src.trim();

            // Only these URL schemes go through Glide. Any other value is resolved through the
            // resolver, and a null drawable leaves the view empty.
            if (trimmed.startsWith("http://") || trimmed.startsWith("https://") || trimmed.startsWith("file://")) {
                // 远程/本地直出
                loadImage(iv, trimmed, w, h);
            } else if (resolver != null) {
                Drawable d = resolver.loadDrawable(ctx, trimmed);
                if (d != null) iv.setImageDrawable(d);
            }
        }

        // 有明确 width/height 时，禁用 adjustViewBounds
        if (wDp > 0 && hDp > 0) {
            // adjustViewBounds is on unless both width and height are positive. For example, width
            // 40 with no height lets the view take its height from the drawable's aspect ratio.
            iv.setAdjustViewBounds(false);
        } else {
            iv.setAdjustViewBounds(true);
        }

        // maxWidth/maxHeight
        float mxWDp = ViewStyler.parseFloat(node.getAttr("maxWidth"), -1);
        float mxHDp = ViewStyler.parseFloat(node.getAttr("maxHeight"), -1);
        if (mxWDp > 0) iv.setMaxWidth(ViewStyler.dpToPx(ctx, mxWDp));
        if (mxHDp > 0) iv.setMaxHeight(ViewStyler.dpToPx(ctx, mxHDp));

        // 最小尺寸（dp -> px）
        float minW = ViewStyler.parseFloat(node.getAttr("minWidth"), -1);
        float minH = ViewStyler.parseFloat(node.getAttr("minHeight"), -1);
        if (minW > 0) iv.setMinimumWidth(ViewStyler.dpToPx(ctx, minW));
        if (minH > 0) iv.setMinimumHeight(ViewStyler.dpToPx(ctx, minH));

        // scaleType（CENTER 与 CENTER_INSIDE2 均按 CENTER_INSIDE 处理）
        String st = node.getAttr("scaleType");
        if (!TextUtils.isEmpty(st)) {
            // The value is trimmed and upper-cased before matching, so 'fit_center' works. Values
            // outside these cases keep ImageView's default scale type.
            switch (st.trim().toUpperCase()) {
                case "CENTER":
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "CENTER_CROP":
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "CENTER_INSIDE":
                case "CENTER_INSIDE2":
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "FIT_START":
                    iv.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case "FIT_END":
                    iv.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case "FIT_CENTER":
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
            }
        }

        // background
        String bg = node.getAttr("background");
        if (TextUtils.isEmpty(bg)) bg = node.getAttr("backgroundCompat");
        if (!TextUtils.isEmpty(bg)) {
            // Only '@drawable/' values go through the resolver and everything else is tried as a
            // color. A value ViewStyler.parseColor cannot read, returned as null, sets no
            // background.
            if (bg.startsWith("@drawable/") && resolver != null) {
                Drawable d = resolver.loadDrawable(ctx, bg);
                if (d != null) iv.setBackground(d);
            } else {
                Integer c = ViewStyler.parseColor(bg);
                if (c != null) iv.setBackgroundColor(c);
            }
        }
        // padding
        ViewStyler.applyPadding(iv, ctx, node);
        return iv;
    }

    /**
     * The text starts as the node's text attribute. When that is empty and the node has a tag, the
     * item's text is cut into a car plate segment, first from state and then from the enclosing
     * item's content or contentHint.
     */
    private View createTextView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId) {
        TextView tv = new TextView(ctx);

        String text = node.getAttr("text");
        if (text == null) text = "";

        String tag = node.getAttr("tag");

        // 车牌分段：优先按统一 tag 从 state.itemTexts 里取对应段落
        boolean car_plate_hint = TextUtils.isEmpty(text) && resolvedItemId > 0 && state != null && state.itemTexts != null && !TextUtils.isEmpty(tag);

        // This needs an empty text, a positive item id, a state with itemTexts and a tag, so id 0
        // or -1 never reads state here. If the slice comes back empty, text stays empty and the
        // scope fallback below gets its turn.
        if (car_plate_hint) {
            String s = sliceCarPlate(state.itemTexts.get(resolvedItemId), tag);
            if (!TextUtils.isEmpty(s)) text = s;
        }

        // 若 text 仍为空，且当前位于 ItemLayout（有 scope.itemNode），按分段兜底 hint
        if (TextUtils.isEmpty(text) && scope.getItemNode() != null && !TextUtils.isEmpty(tag)) {
            // The enclosing item node is put in the scope by createItemLayout, and its content
            // wins over contentHint. For example, content 'ABCDEFGH' with tag car_plate_text_view2
            // gives 'CDEF'.
            String content = scope.getItemNode().getAttr("content");
            if (TextUtils.isEmpty(content)) content = scope.getItemNode().getAttr("contentHint");
            if (!TextUtils.isEmpty(content)) {
                String s = sliceCarPlate(content, tag);
                if (!TextUtils.isEmpty(s)) text = s;
            }
        }

        // layoutParams 由容器构建时统一设置
        tv.setText(text);
        // Style and background are applied after setText and use the theme colors currently held
        // in the scope.
        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    /**
     * 把完整车牌文本按统一 tag 切成：省份1位 + 代码1位 + 车牌剩余部分（长度 ≥ 8 时剩余部分再拆成两段）
     */
    private static String sliceCarPlate(String full, String type) {
        // Empty input yields an empty string, and an empty tag yields the whole text.
        if (TextUtils.isEmpty(full)) return "";
        if (TextUtils.isEmpty(type)) return full;

        // Shorter than 7 characters: the whole text goes to the first segment only. For example,
        // 'ABC' gives 'ABC' for view11 and '' for every other tag.
        if (full.length() < 7) {
            if ("car_plate_text_view11".equals(type)) {
                return full;
            } else {
                return "";
            }
        }

        // Exactly 7 characters: 'ABCDEFG' gives 'A', 'B', 'CDEFG' and '' for view11, view12, view2
        // and view3.
        if (full.length() == 7) {
            if ("car_plate_text_view11".equals(type)) {
                return full.substring(0, 1);
            } else if ("car_plate_text_view12".equals(type)) {
                return full.substring(1, 2);
            } else if ("car_plate_text_view2".equals(type)) {
                return full.substring(2);
            } else if ("car_plate_text_view3".equals(type)) {

                return "";
            }
        }

        // 8 or more characters: 'ABCDEFGH' gives 'A', 'B', 'CDEF' and 'GH'. view3 takes everything
        // from index 6 on, so a 9-character text gives it three characters.
        if (full.length() >= 8) {
            if ("car_plate_text_view11".equals(type)) {
                return full.substring(0, 1);
            } else if ("car_plate_text_view12".equals(type)) {
                return full.substring(1, 2);
            } else if ("car_plate_text_view2".equals(type)) {
                return (full.length() >= 6) ? full.substring(2, 6) : "";
            } else if ("car_plate_text_view3".equals(type)) {
                return (full.length() > 6) ? full.substring(6) : "";
            }
        }
        if ("car_plate_text_view11".equals(type)) {
            return full;
        } else {
            return "";
        }
    }

    /**
     * Stacks a background image, stretched with FIT_XY, under centered text showing defaultHint.
     * The background path comes from ViewStyler.getFirstAttr over the blue, green and yellow path
     * attributes.
     */
    private View createCarPlateView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        FrameLayout root = new FrameLayout(ctx);

        // bg
        ImageView bgIv = new ImageView(ctx);
        String bgPath = ViewStyler.getFirstAttr(node, "blueBgPath", "greenBgPath", "yellowBgPath");
        if (resolver != null && !TextUtils.isEmpty(bgPath)) {
            Drawable bg = resolver.loadDrawable(ctx, bgPath);
            if (bg != null) bgIv.setImageDrawable(bg);
        }
        bgIv.setScaleType(ImageView.ScaleType.FIT_XY);

        // The size defaults to 156 by 52 dp when minWidth or height is missing. The background
        // image gets exactly these dimensions after conversion to px.
        float h = ViewStyler.parseFloat(node.getAttr("height"), 52f);
        float minW = ViewStyler.parseFloat(node.getAttr("minWidth"), 156f);
        FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(ViewStyler.dpToPx(ctx, minW), ViewStyler.dpToPx(ctx, h));
        root.addView(bgIv, bgLp);

        // sample text
        TextView tv = new TextView(ctx);
        String hint = node.getAttr("defaultHint");
        tv.setText(hint == null ? "" : hint);
        tv.setGravity(Gravity.CENTER);
        // The text color is fixed opaque white and is not taken from the template or the theme
        // colors.
        tv.setTextColor(0xFFFFFFFF);
        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tvLp.gravity = Gravity.CENTER;
        root.addView(tv, tvLp);

        // padding
        ViewStyler.applyPadding(root, ctx, node);

        return root;
    }

    /**
     * Shows the barCodeBg drawable anchored top-left by FIT_START. minWidth and minHeight,
     * defaulting to 159 by 29 dp, become fixed layout params rather than minimums.
     */
    private View createBarcodeImageView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        ImageView iv = new ImageView(ctx);
        String barCodeBg = node.getAttr("barCodeBg");
        if (resolver != null && !TextUtils.isEmpty(barCodeBg)) {
            Drawable d = resolver.loadDrawable(ctx, barCodeBg);
            if (d != null) iv.setImageDrawable(d);
        }
        iv.setScaleType(ImageView.ScaleType.FIT_START);

        float minW = ViewStyler.parseFloat(node.getAttr("minWidth"), 159f);
        float minH = ViewStyler.parseFloat(node.getAttr("minHeight"), 29f);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewStyler.dpToPx(ctx, minW), ViewStyler.dpToPx(ctx, minH)));

        // padding
        ViewStyler.applyPadding(iv, ctx, node);
        return iv;
    }

    /**
     * The text falls back from the node's text and content to the enclosing item's contentHint and
     * then its content, and finally to a fixed hint. Here the item's hint is preferred over its
     * content, the reverse of the order in createTextView.
     */
    private View createScanHintView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        TextView tv = new TextView(ctx);
        String text = node.getAttr("text");
        if (TextUtils.isEmpty(text)) text = node.getAttr("content");
        if (TextUtils.isEmpty(text)) {
            TemplateNode p = scope.getItemNode();
            if (p != null) {
                text = p.getAttr("contentHint");
                if (TextUtils.isEmpty(text)) text = p.getAttr("content");
            }
        }
        if (TextUtils.isEmpty(text)) text = "扫码";
        tv.setText(text);

        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    private View createCoordinateView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId) {
        // Both coordinate tags enter this branch. The international tag selects WGS84 and the
        // other tag selects GCJ02.
        if ("CoordinateView".equals(node.tagName) || "CoordinateInternationalView".equals(node.tagName)) {
            CoordinateView cv = new CoordinateView(ctx);

            // coordSystem + format from spec
            CoordinateView.CoordSystem sys = "CoordinateInternationalView".equals(node.tagName)
                    ? CoordinateView.CoordSystem.WGS84
                    : CoordinateView.CoordSystem.GCJ02;

            // The format falls back through format, content and text to a built-in pattern that is
            // handed to CoordinateView.
            String format = node.getAttr("format");
            if (TextUtils.isEmpty(format)) format = node.getAttr("content");
            if (TextUtils.isEmpty(format)) format = node.getAttr("text");
            if (TextUtils.isEmpty(format)) format = "D2°N,d2°E";

            // optional text override from state
            if (resolvedItemId > 0 && state != null && state.itemTexts != null) {
                String placeholder = state.itemTexts.get(resolvedItemId);
                if (!TextUtils.isEmpty(placeholder)) {
                    cv.setText(placeholder);
                }
            }

            // setCoordinate is called first with the system and format, then with latitude and
            // longitude only when AppSettings returns a location. Without a location only the
            // system and format are set.
            cv.setCoordinate(sys, format);
            LocationInfo location = AppSettings.getInstance().getLocation(false);
            if (location != null) {
                cv.setCoordinate(location.latitude, location.longitude);
            }
            ViewStyler.applyTextStyleWithColors(ctx, cv, node, resolver, scope.getThemeColors());
            ViewStyler.applyBackground(cv, ctx, node, resolver, scope.getThemeColors());
            return cv;
        }

        // fallback text
        TextView tv = new TextView(ctx);
        String text = null;
        if (resolvedItemId > 0 && state != null && state.itemTexts != null) {
            text = state.itemTexts.get(resolvedItemId);
        }
        if (TextUtils.isEmpty(text)) {
            text = node.getAttr("format");
            if (TextUtils.isEmpty(text)) text = node.getAttr("content");
            if (TextUtils.isEmpty(text)) text = node.getAttr("text");
        }
        if (TextUtils.isEmpty(text)) text = "D2°N,d2°E";
        tv.setText(text);
        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    /**
     * Used for several tags that show a single value. A non-empty state text for a positive item
     * id replaces the fallback, while an empty entry still shows the placeholder.
     */
    private View createCounterTextView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId, String fallback) {
        TextView tv = new TextView(ctx);
        String text = fallback;
        if (resolvedItemId > 0 && state != null && state.itemTexts != null) {
            String v = state.itemTexts.get(resolvedItemId);
            if (!TextUtils.isEmpty(v)) text = v;
        }
        tv.setText(text);
        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    /**
     * Does not read state. The fallback is the first non-empty value among text, format and
     * content, else '--', and it reaches the widget through bindFallback. The tag attribute is
     * stored as the view tag.
     */
    private View createDeviceModelView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        DeviceModelView v = new DeviceModelView(ctx);
        String fallback = node.getAttr("text");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("format");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("content");
        if (TextUtils.isEmpty(fallback)) fallback = "--";
        v.bindFallback(fallback);
        ViewStyler.applyTextStyleWithColors(ctx, v, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(v, ctx, node, resolver, scope.getThemeColors());
        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) v.setTag(uiTag);
        return v;
    }

    /**
     * The first non-empty value among text, format and content replaces the passed fallback. With
     * none of them and an empty fallback, the view shows an empty string.
     */
    private View createNicknameView(Context ctx, ResourceResolver resolver, TemplateNode node, String fallback) {
        TextView tv = new TextView(ctx);
        String text = node.getAttr("text");
        if (TextUtils.isEmpty(text)) text = node.getAttr("format");
        if (TextUtils.isEmpty(text)) text = node.getAttr("content");
        if (!TextUtils.isEmpty(text)) fallback = text;
        tv.setText(!TextUtils.isEmpty(fallback) ? fallback : "");

        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    /**
     * Passes all five pattern attributes, any of which may be null, to bindPattern. No state text
     * is read.
     */
    private View createDateTimeView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        DateTimeTextView dt = new DateTimeTextView(ctx);
        dt.bindPattern(
                node.getAttr("format"),
                node.getAttr("formatCompat"),
                node.getAttr("text"),
                node.getAttr("errorText"),
                node.getAttr("ticker")
        );
        // tag
        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) {
            dt.setTag(uiTag);
        }
        // 文字样式（textColor/textSize/...）
        ViewStyler.applyTextStyleWithColors(ctx, dt, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(dt, ctx, node, resolver, scope.getThemeColors());
        return dt;
    }

    /**
     * The weather widget reads its own attributes from the node before the shared text style and
     * background are applied.
     */
    private View createWeatherView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        WeatherTextView w = new WeatherTextView(ctx);
        w.bindFromTemplateNode(node);
        ViewStyler.applyTextStyleWithColors(ctx, w, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(w, ctx, node, resolver, scope.getThemeColors());
        return w;
    }

    /**
     * Shows the node's text, or '0' when it is empty. No state text is read.
     */
    private View createHelmetView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        TextView tv = new TextView(ctx);
        String text = node.getAttr("text");
        if (TextUtils.isEmpty(text)) text = "0";
        tv.setText(text);

        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    /**
     * Fallback order: the state text for a positive id, then text, content and format, then '--
     * dB'. The altitude and azimuth factories use the same chain with their own defaults.
     */
    private View createSoundView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId) {
        SoundView v = new SoundView(ctx);
        String fallback = null;
        if (resolvedItemId > 0 && state != null && state.itemTexts != null) fallback = state.itemTexts.get(resolvedItemId);
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("text");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("content");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("format");
        if (TextUtils.isEmpty(fallback)) fallback = "-- dB";
        v.bindFallback(fallback);
        ViewStyler.applyTextStyleWithColors(ctx, v, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(v, ctx, node, resolver, scope.getThemeColors());
        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) v.setTag(uiTag);
        return v;
    }

    /**
     * Same fallback chain as the sound view, ending in '-- m'.
     */
    private View createAltitudeView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId) {
        AltitudeView v = new AltitudeView(ctx);

        String fallback = null;
        if (resolvedItemId > 0 && state != null && state.itemTexts != null) fallback = state.itemTexts.get(resolvedItemId);
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("text");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("content");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("format");
        if (TextUtils.isEmpty(fallback)) fallback = "-- m";

        v.bindFallback(fallback);

        ViewStyler.applyTextStyleWithColors(ctx, v, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(v, ctx, node, resolver, scope.getThemeColors());

        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) v.setTag(uiTag);
        return v;
    }

    /**
     * Same fallback chain as the sound view, ending in '--°'.
     */
    private View createAzimuthView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId) {
        AzimuthView v = new AzimuthView(ctx);

        String fallback = null;
        if (resolvedItemId > 0 && state != null && state.itemTexts != null) fallback = state.itemTexts.get(resolvedItemId);
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("text");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("content");
        if (TextUtils.isEmpty(fallback)) fallback = node.getAttr("format");
        if (TextUtils.isEmpty(fallback)) fallback = "--°";

        v.bindFallback(fallback);

        ViewStyler.applyTextStyleWithColors(ctx, v, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(v, ctx, node, resolver, scope.getThemeColors());

        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) v.setTag(uiTag);
        return v;
    }

    private View createItemTitleView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        // autoFillSpacing defaults to false when it is missing or cannot be parsed.
        String autoFill = node.getAttr("autoFillSpacing");
        boolean af = ViewStyler.parseBoolean(autoFill, false);
        ItemTitleView tv = new ItemTitleView(ctx);
        tv.setAutoFillSpacingEnabled(af);

        // text
        String text = scope.getItemNode() != null ? scope.getItemNode().getAttr("title") : "";
        // The enclosing item's title wins. The node's own text is used when there is no item or
        // the item's title is empty.
        if (TextUtils.isEmpty(text)) text = node.getAttr("text");
        tv.setText(text != null ? text : "");

        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());

        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) tv.setTag(uiTag);
        return tv;
    }

    private View createItemContentView(Context ctx, ResourceResolver resolver, TemplateNode node, ItemState state, int resolvedItemId) {
        // “标题+分隔+内容”结构的可编辑 TEXT 项
        TemplateNode item = scope.getItemNode();
        // Editable mode needs all three conditions: the item's itemType is TEXT in any case, its
        // contentEditable parses as true, and its children are exactly title, TextView and
        // content.
        boolean isTextItem = item != null && "TEXT".equalsIgnoreCase(item.getAttr("itemType"));
        boolean contentEditable = false;
        if (isTextItem && ViewStyler.parseBoolean(item.getAttr("contentEditable"), false)
                && isTitleContentLayout(item)) {
            contentEditable = true;
        }

        TextView tv = new TextView(ctx);

        if (contentEditable) {
            // 去掉背景并隐藏光标
            tv.setBackground(null);
            tv.setCursorVisible(false);
        }

        // Unlike the leaf factories above, this accepts item id 0. A missing entry becomes an
        // empty string.
        String text = resolvedItemId >= 0 && state != null && state.itemTexts != null ? state.itemTexts.get(resolvedItemId) : null;
        if (text == null) text = "";

        // 默认内容与提示：item 优先，其次节点自身
        String contentFromSpec = item != null ? item.getAttr("content") : null;
        String contentHint = item != null ? item.getAttr("contentHint") : null;
        // The item's values come first. The node's content, then its text, fill an empty content,
        // and the node's contentHint fills an empty hint.
        if (TextUtils.isEmpty(contentFromSpec)) contentFromSpec = node.getAttr("content");
        if (TextUtils.isEmpty(contentFromSpec)) contentFromSpec = node.getAttr("text");
        if (TextUtils.isEmpty(contentHint)) contentHint = node.getAttr("contentHint");

        String contentVal = contentFromSpec != null ? contentFromSpec.trim() : "";
        String hintVal = contentHint != null ? contentHint.trim() : "";

        // This is computed before the fallback fill, so only a state text equal to the trimmed
        // hint counts. State '' with content '' and hint 'Enter text' shows 'Enter text' in the
        // normal style. State 'Enter text' on an editable item keeps that text and switches to the
        // placeholder color below.
        boolean textMatchedHint = !TextUtils.isEmpty(hintVal) && text.equals(hintVal) && contentEditable;
        if (!textMatchedHint && TextUtils.isEmpty(text)) {
            text = !TextUtils.isEmpty(contentVal) ? contentVal : hintVal;
        }

        tv.setText(text != null ? text : "");
        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());

        // 可编辑且文本与 contentHint 相同时按占位样式显示
        if (textMatchedHint && !TextUtils.isEmpty(text)) {
            tv.setText(text);
            // Alpha 64 of 255 over white gives 0x40FFFFFF, roughly 25% opaque. It is set after
            // applyTextStyleWithColors, so it overrides the template's text color.
            int alpha = 64;
            int color = Color.parseColor("#FFFFFF");
            color = (alpha << 24) | (color & 0x00FFFFFF);
            tv.setTextColor(color);
        }

        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) tv.setTag(uiTag);
        return tv;
    }

    private static boolean isTitleContentLayout(TemplateNode item) {
        // Only direct children count, in this exact order and number. A fourth child or a swapped
        // order returns false.
        if (item == null) return false;
        // 典型结构：ItemTitleView + TextView + ItemContentView
        List<TemplateNode> ch = item.children;
        if (ch == null || ch.size() != 3) return false;
        TemplateNode c0 = ch.get(0);
        TemplateNode c1 = ch.get(1);
        TemplateNode c2 = ch.get(2);
        return c0 != null && c1 != null && c2 != null &&
                "ItemTitleView".equals(c0.tagName) &&
                "TextView".equals(c1.tagName) &&
                "ItemContentView".equals(c2.tagName);
    }

    /**
     * 没有标题、没有状态文本、也没有默认内容的 TEXT 项
     */
    private static boolean isBlankTextItem(TemplateNode itemNode, ItemState state, int itemId) {
        // A title, state text or content made only of whitespace counts as blank. contentHint is
        // not checked, so an item that has only a hint is still blank. A negative id skips the
        // state lookup.
        if (itemNode == null) return false;
        String title = itemNode.getAttr("title");
        if (!TextUtils.isEmpty(title != null ? title.trim() : "")) return false;
        String text = "";
        if (state != null && state.itemTexts != null && itemId >= 0) {
            String value = state.itemTexts.get(itemId);
            if (value != null) text = value.trim();
        }
        String content = itemNode.getAttr("content");
        String contentVal = content != null ? content.trim() : "";
        return TextUtils.isEmpty(text) && TextUtils.isEmpty(contentVal);
    }

    /**
     * 该标签的 view 是否作为 item 的内容 view 登记
     */
    private static boolean isContentTag(String tagName) {
        // The factory result for these tags is stored under the item's id in the content map,
        // while titles, plain TextViews and containers are not. Matching is case-sensitive.
        if (tagName == null) return false;
        switch (tagName) {
            case "LiveAIBarCodeView":
            case "MapView":
            case "ItemContentView":
            case "BarcodeView":
            case "CoordinateView":
            case "IMEIView":
            case "TimePointView":
            case "LocationView":
            case "DeviceModelView":
            case "PhotographCounterView":
            case "SoundView":
            case "CoordinateInternationalView":
            case "OtherCarPlateView":
            case "DateTimeView":
            case "AltitudeView":
            case "CarPlateView":
            case "AzimuthView":
            case "HelmetView":
            case "NicknameView":
            case "WeatherView":
                return true;
            default:
                return false;
        }
    }

    /**
     * 普通子节点中出现标题/文本/内容以外的节点，或数量超过 3 个
     */
    private boolean hasNonStandardChildren(TemplateNode itemNode) {
        // Only flow children are examined, so absolute children of either kind are neither counted
        // nor checked, and a null tag counts as standard. For example, title, TextView, content
        // and a second TextView give a count of 4 and return true.
        int count = 0;
        for (TemplateNode child : TemplateLayoutBuilder.orderedChildren(itemNode)) {
            if (!TemplateLayoutBuilder.isFullBleedAbsolute(child) && !TemplateLayoutBuilder.isPartialAbsolute(child)) {
                count++;
                String tagName = child.tagName;
                if (tagName == null || "ItemTitleView".equals(tagName) || "TextView".equals(tagName)
                        || "ItemContentView".equals(tagName)) {
                    continue;
                }
                return true;
            }
        }
        return count > 3;
    }

    /**
     * 是否按子节点分组（底层/绝对定位/流式）构建 item；LOGO/IMAGE 项除外
     */
    private boolean isComplexItem(TemplateNode itemNode, String itemType) {
        // LOGO and IMAGE are compared trimmed and case-insensitively and are never complex.
        if (itemNode != null && itemType != null && !"LOGO".equalsIgnoreCase(itemType.trim())
                && !"IMAGE".equalsIgnoreCase(itemType.trim())) {
            // For ItemLayout, complexity depends on itemType. The comparisons below are exact,
            // with no trimming or case folding.
            if (!"CustomItemLayout".equals(itemNode.tagName) && !"CompatItemLayout".equals(itemNode.tagName)
                    && !"CompatItemLayout2".equals(itemNode.tagName)) {
                List<TemplateNode> children = itemNode.children;
                if (children != null && !children.isEmpty()) {
                    if ("LIVE_AI".equals(itemType)) return true;
                    if ("TEXT".equals(itemType)) {
                        // A TEXT item with no ItemTitleView anywhere in its subtree is complex.
                        // With one, the answer depends on its flow children.
                        if (findNodeByTag(itemNode, "ItemTitleView") == null) return true;
                        return hasNonStandardChildren(itemNode);
                    }
                    switch (itemType) {
                        case "TIME_POINT":
                        case "DATE_TIME":
                        case "DEVICE_MODEL":
                        case "LOCATION":
                        case "ALTITUDE":
                        case "ROUTE_MAP":
                        case "CAR_PLATE":
                        case "MAP":
                        case "IMEI":
                        case "SOUND":
                        case "AZIMUTH":
                        case "BARCODE":
                        case "OTHER_CAR_PLATE":
                        case "COORDINATE":
                        case "GUIDELINE":
                        case "NICKNAME":
                        case "COORDINATE_INTERNATIONAL":
                        case "PHOTOGRAPH_COUNTER":
                        case "WEATHERV2":
                        case "WEATHER":
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
            // Custom and compat item layouts are complex whenever they have at least one child.
            List<TemplateNode> children = itemNode.children;
            return children != null && !children.isEmpty();
        }
        return false;
    }

    /**
     * Depth-first, pre-order search that includes root itself, so the first match in child order
     * wins.
     */
    private TemplateNode findNodeByTag(TemplateNode root, String tagName) {
        if (root == null || TextUtils.isEmpty(tagName)) return null;
        if (tagName.equals(root.tagName)) return root;
        List<TemplateNode> children = root.children;
        if (children == null) return null;
        for (TemplateNode c : children) {
            TemplateNode hit = findNodeByTag(c, tagName);
            if (hit != null) return hit;
        }
        return null;
    }

    private TemplateNode findTextViewByText(TemplateNode root, String wantedText) {
        if (root == null || TextUtils.isEmpty(wantedText)) return null;
        if ("TextView".equals(root.tagName) && wantedText.equals(root.getAttr("text"))) return root;
        List<TemplateNode> children = root.children;
        if (children == null) return null;
        for (TemplateNode c : children) {
            TemplateNode hit = findTextViewByText(c, wantedText);
            if (hit != null) return hit;
        }
        return null;
    }

    private TemplateNode findBackgroundLayout(TemplateNode node) {
        if (node == null) return null;
        if ("Layout".equals(node.tagName)) {
            String bg = node.getAttr("background");
            if (!TextUtils.isEmpty(bg)) return node;
            String compat = node.getAttr("backgroundCompat");
            if (!TextUtils.isEmpty(compat)) return node;
        }
        List<TemplateNode> children = node.children;
        if (children == null) return null;
        for (TemplateNode child : children) {
            TemplateNode r = findBackgroundLayout(child);
            if (r != null) return r;
        }
        return null;
    }

    private View createItemLayout(
            Context ctx, ResourceResolver resolver, RenderSpec spec, TemplatePackage pkg, ItemState state,
            TemplateNode itemNode,
            Map<Integer, View> contentViews
    ) {
        // A missing or unparsable id becomes -1, and no content map entry is made for it.
        int itemId = ViewStyler.parseInt(itemNode.getAttr("id"), -1);
        String itemType = itemNode.getAttr("itemType");
        String uiTag = itemNode.getAttr("tag");
        String visibility = itemNode.getAttr("visibility");
        if (visibility != null) visibility = visibility.trim();
        // state 中的显隐设置优先于模板
        if (state != null && state.itemVisibility.containsKey(itemId)) {
            // A stored true forces VISIBLE and a stored false forces GONE, whatever the template
            // says, while a null value keeps the template value. For example, template 'GONE' with
            // a stored true for this id renders visible.
            Boolean visible = state.itemVisibility.get(itemId);
            if (visible != null) {
                visibility = visible ? "VISIBLE" : "GONE";
            }
        }
        // Matching is case-insensitive, and any other value, including null, gives VISIBLE.
        int visibilityFlag = "GONE".equalsIgnoreCase(visibility) ? View.GONE
                : "INVISIBLE".equalsIgnoreCase(visibility) ? View.INVISIBLE : View.VISIBLE;
        // Only an explicit stored true counts as forced, and that alone keeps a blank custom TEXT
        // item shown.
        boolean forcedVisible = state != null && state.itemVisibility.containsKey(itemId)
                && Boolean.TRUE.equals(state.itemVisibility.get(itemId));
        // A custom TEXT item with no title, state text or content is hidden unless it is forced
        // visible.
        if ("CustomItemLayout".equals(itemNode.tagName) && itemType != null && "TEXT".equalsIgnoreCase(itemType.trim())
                && !forcedVisible && isBlankTextItem(itemNode, state, itemId)) {
            visibilityFlag = View.GONE;
        }
        // A custom item with id 0 is always hidden, even when state forces it visible, because
        // this check runs last.
        if ("CustomItemLayout".equals(itemNode.tagName) && itemId == 0) {
            visibilityFlag = View.GONE;
        }

        // Complex items split their children by positioning and may hand the build to itemBuilder.
        // The scope's item node is swapped in for the whole block and restored in finally.
        if (isComplexItem(itemNode, itemType)) {
            TemplateNode prevItem = scope.getItemNode();
            scope.setItemNode(itemNode);
            View result;
            try {
                LinearLayout layout = new LinearLayout(ctx);
                layout.setVisibility(visibilityFlag);
                String flexDirection = itemNode.getAttr("flexDirection");
                int orientation = TemplateLayoutBuilder.isRowDirection(flexDirection)
                        ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
                layout.setOrientation(orientation);
                // Gravity combines the flex-style and explicit gravity attributes through
                // GravityResolver. A null result keeps LinearLayout's default gravity.
                Integer gravity = GravityResolver.resolve(itemNode.getAttr("alignItems"), itemNode.getAttr("justifyContent"),
                        itemNode.getAttr("mainGravity"), itemNode.getAttr("crossGravity"), flexDirection, orientation);
                if (gravity != null) layout.setGravity(gravity);
                try {
                    // Turns off baseline alignment, so children are placed by gravity and not by
                    // text baselines.
                    layout.setBaselineAligned(false);
                } catch (Throwable ignored) {
                }
                ViewStyler.applyPadding(layout, ctx, itemNode);
                ViewStyler.applyBackground(layout, ctx, itemNode, resolver, scope.getThemeColors());
                if (itemNode.children == null) return layout;

                List<TemplateNode> children = TemplateLayoutBuilder.orderedChildren(itemNode);
                List<TemplateNode> underChildren = new ArrayList<>();
                List<TemplateNode> absoluteChildren = new ArrayList<>();
                List<TemplateNode> flowChildren = new ArrayList<>();
                // Full-bleed absolute children go to the under group, partial absolute ones to the
                // absolute group, and the rest to flow. Order within each group follows
                // orderedChildren.
                for (TemplateNode child : children) {
                    if (TemplateLayoutBuilder.isFullBleedAbsolute(child)) {
                        underChildren.add(child);
                        continue;
                    }
                    if (TemplateLayoutBuilder.isPartialAbsolute(child)) {
                        absoluteChildren.add(child);
                        continue;
                    }
                    flowChildren.add(child);
                }
                // With both full-bleed and flow children, itemBuilder builds the item from those
                // two groups, and the visibility flag is copied onto its result.
                if (!underChildren.isEmpty() && !flowChildren.isEmpty()) {
                    result = itemBuilder.buildAbsoluteWithFlow(ctx, resolver, spec, pkg, state, itemNode, contentViews, itemId,
                            underChildren, flowChildren);
                    result.setVisibility(visibilityFlag);
                } else {
                    // When there are no partial absolute children, or nothing in flow, every child
                    // is added in order to the LinearLayout built above, whatever its group.
                    if (absoluteChildren.isEmpty() || flowChildren.isEmpty()) {
                        for (TemplateNode child : children) {
                            View v = createNodeView(ctx, resolver, spec, pkg, state, child, contentViews, itemId);
                            ViewGroup.LayoutParams lp = itemBuilder.createChildParams(ctx, itemNode, child);
                            itemBuilder.applyChildMinHeight(ctx, itemNode, child, v, lp);
                            layout.addView(v, lp);
                            // A later content child overwrites an earlier one, so the map keeps
                            // the last content view for this id.
                            if (itemId >= 0 && child != null && isContentTag(child.tagName)) {
                                contentViews.put(itemId, v);
                            }
                        }
                        return layout;
                    }
                    // Both flow and partial absolute children are present, so itemBuilder builds
                    // the item from these two groups.
                    result = itemBuilder.buildFlowWithAbsolute(ctx, resolver, spec, pkg, state, itemNode, contentViews, itemId,
                            flowChildren, absoluteChildren);
                    result.setVisibility(visibilityFlag);
                }
            } finally {
                scope.setItemNode(prevItem);
            }
            return result;
        }

        // Simple items get the same container setup as above, without grouping children by
        // position.
        LinearLayout layout = new LinearLayout(ctx);
        int orientation = !TemplateLayoutBuilder.isRowDirection(itemNode.getAttr("flexDirection"))
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        layout.setOrientation(orientation);
        layout.setVisibility(visibilityFlag);
        Integer gravity = GravityResolver.resolve(itemNode.getAttr("alignItems"), itemNode.getAttr("justifyContent"),
                itemNode.getAttr("mainGravity"), itemNode.getAttr("crossGravity"), itemNode.getAttr("flexDirection"),
                orientation);
        if (gravity != null) layout.setGravity(gravity);
        try {
            layout.setBaselineAligned(false);
        } catch (Throwable ignored) {
        }
        ViewStyler.applyPadding(layout, ctx, itemNode);
        ViewStyler.applyBackground(layout, ctx, itemNode, resolver, scope.getThemeColors());

        // LOGO/IMAGE 项：只放一张图片，并登记为内容 view
        if (itemType != null && ("LOGO".equalsIgnoreCase(itemType.trim()) || "IMAGE".equalsIgnoreCase(itemType.trim()))) {
            // The first ImageView anywhere in the item subtree is used. Its own src loads first,
            // and a URL in state for this id then loads into the same view with the same target
            // size.
            TemplateNode imageNode = itemNode.children == null ? null : findNodeByTag(itemNode, "ImageView");
            if (imageNode != null) {
                ImageView iv = (ImageView) createImageView(ctx, resolver, imageNode);
                float wDp = ViewStyler.parseFloat(imageNode.getAttr("width"), -1);
                float hDp = ViewStyler.parseFloat(imageNode.getAttr("height"), -1);
                int w = wDp > 0 ? ViewStyler.dpToPx(ctx, wDp) : -1;
                int h = hDp > 0 ? ViewStyler.dpToPx(ctx, hDp) : -1;
                // The layout params come from the image node's width and height: a positive size
                // is fixed, otherwise that side wraps its content.
                layout.addView(iv, new LinearLayout.LayoutParams(
                        w > 0 ? w : LinearLayout.LayoutParams.WRAP_CONTENT,
                        h > 0 ? h : LinearLayout.LayoutParams.WRAP_CONTENT));
                if (itemId >= 0 && state != null && state.itemTexts != null) {
                    String url = state.itemTexts.get(itemId);
                    // Only http, https and file URLs are loaded. Any other state text leaves the
                    // image from src in place.
                    if (!TextUtils.isEmpty(url)
                            && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"))) {
                        loadImage(iv, url, w, h);
                    }
                }
                if (itemId >= 0) contentViews.put(itemId, iv);
            } else {
                // Without an ImageView node, an empty ImageView is still added and registered as
                // the item's content view.
                ImageView iv = new ImageView(ctx);
                layout.addView(iv, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (itemId >= 0) contentViews.put(itemId, iv);
            }
            return layout;
        }

        // Children are built with this item in the scope, so title, text and content views can
        // read its attributes. The previous item is restored afterwards for nesting.
        TemplateNode prevItem = scope.getItemNode();
        scope.setItemNode(itemNode);
        try {
            if (itemNode.children != null) {
                for (TemplateNode child : TemplateLayoutBuilder.orderedChildren(itemNode)) {
                    // Null children are skipped here rather than turned into empty frames.
                    if (child == null) continue;
                    View v = createNodeView(ctx, resolver, spec, pkg, state, child, contentViews, itemId);
                    if (v != null) {
                        ViewGroup.LayoutParams lp = itemBuilder.createChildParams(ctx, itemNode, child);
                        itemBuilder.applyChildMinHeight(ctx, itemNode, child, v, lp);
                        layout.addView(v, lp);
                        if (itemId >= 0 && isContentTag(child.tagName)) {
                            contentViews.put(itemId, v);
                        }
                    }
                }
            }
        } finally {
            scope.setItemNode(prevItem);
        }
        // The layout becomes clickable and focusable only when the spec lists this item's tag
        // among clickableTags. Only simple items reach this point, since the other paths return
        // earlier.
        if (spec != null && uiTag != null && spec.clickableTags.contains(uiTag)) {
            layout.setClickable(true);
            layout.setFocusable(true);
        }
        return layout;
    }

    private View createMapView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        // The size defaults to 84 by 84 dp. It is computed outside the try, so the fallback image
        // gets the same size.
        float wDp = ViewStyler.parseFloat(node.getAttr("width"), 84f);
        float hDp = ViewStyler.parseFloat(node.getAttr("height"), 84f);
        int w = ViewStyler.dpToPx(ctx, wDp);
        int h = ViewStyler.dpToPx(ctx, hDp);
        try {
            CornerMapView mv = new CornerMapView(ctx);
            mv.setLayoutParams(new ViewGroup.LayoutParams(w, h));
            ViewStyler.applyPadding(mv, ctx, node);

            String mapType = node.getAttr("mapType");
            mv.setMapTypeAttr(mapType);

            // 读取坐标（属性名可能是 latitude/lat、longitude/lng/lon、zoom/mapZoom）
            String lat = firstAttr(node, "latitude", "lat");
            String lon = firstAttr(node, "longitude", "lng", "lon");
            String zoom = firstAttr(node, "zoom", "mapZoom");
            // The values are passed as strings, possibly null, to setLocation.
            mv.setLocation(lat, lon, zoom);

            // 可选：border
            ViewStyler.applyBorderAndImage(mv, ctx, resolver, node);
            return mv;
        } catch (Throwable t) {
            // Any Throwable while creating or setting up the map view is logged and answered with
            // a static image from the node's src.
            t.printStackTrace();
            return createFallbackImageView(ctx, resolver, node, w, h);
        }
    }

    private View createFallbackImageView(Context ctx, ResourceResolver resolver, TemplateNode node, int w, int h) {
        // A fixed w by h view in px with top-left FIT_START scaling. A missing src or drawable
        // leaves it empty.
        ImageView iv = new ImageView(ctx);
        String src = node.getAttr("src");
        if (resolver != null && !TextUtils.isEmpty(src)) {
            Drawable d = resolver.loadDrawable(ctx, src);
            if (d != null) iv.setImageDrawable(d);
        }
        iv.setScaleType(ImageView.ScaleType.FIT_START);
        iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        ViewStyler.applyPadding(iv, ctx, node);
        return iv;
    }

    private View createErrorTextView(Context ctx, ResourceResolver resolver, TemplateNode node) {
        TextView tv = new TextView(ctx);
        String text = node.getAttr("text");
        if (TextUtils.isEmpty(text)) text = node.getAttr("content");
        if (TextUtils.isEmpty(text)) text = node.getAttr("errorText");
        if (TextUtils.isEmpty(text)) text = "--";
        tv.setText(text);

        String uiTag = node.getAttr("tag");
        if (!TextUtils.isEmpty(uiTag)) tv.setTag(uiTag);

        ViewStyler.applyTextStyleWithColors(ctx, tv, node, resolver, scope.getThemeColors());
        ViewStyler.applyBackground(tv, ctx, node, resolver, scope.getThemeColors());
        return tv;
    }

    private static View createEmptyView(Context ctx) {
        // GONE, so it takes no space in its parent.
        View v = new View(ctx);
        v.setVisibility(View.GONE);
        return v;
    }

    // ---- helpers ----
    private static void loadImage(ImageView iv, String url, int w, int h) {
        // A null view, an empty URL, or a scheme other than http, https or file returns without
        // loading anything.
        if (iv == null || TextUtils.isEmpty(url)) return;
        String trimmed = url.trim();
        boolean http = trimmed.startsWith("http://") || trimmed.startsWith("https://");
        boolean file = trimmed.startsWith("file://");
        if (!http && !file) return;

        Context appCtx = iv.getContext().getApplicationContext();
        // On the main thread Glide's asynchronous into() takes its size from the view's layout and
        // the method returns at once. Failures to start the request are ignored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程：Glide 自行处理尺寸
            try {
                Glide.with(appCtx).load(trimmed).into(iv);
            } catch (Throwable ignored) {
            }
            return;
        }

        // 子线程：同步拿到 Bitmap，拷贝一份后在主线程设给 ImageView，并等待设置完成
        int targetW = w > 0 ? w : defaultImageSize(iv.getContext());
        int targetH = h > 0 ? h : defaultImageSize(iv.getContext());
        FutureTarget<Bitmap> future = Glide.with(appCtx)
                .asBitmap()
                .load(trimmed)
                .submit(targetW, targetH);
        try {
            // Blocks this thread for up to 30 seconds. A timeout or load error throws into the
            // catch below, which clears the request.
            Bitmap result = future.get(30, TimeUnit.SECONDS);
            if (result != null && !result.isRecycled()) {
                // 拷贝一份给主线程用，拷贝失败时直接用原图
                Bitmap.Config bc = result.getConfig();
                if (bc == null) bc = Bitmap.Config.ARGB_8888;
                Bitmap copy = null;
                try {
                    // Copying lets the request be cleared, which returns Glide's bitmap to its
                    // pool, while the view keeps its own bitmap.
                    copy = result.copy(bc, false);
                } catch (Throwable t) {
                }
                final Bitmap toShow = (copy != null) ? copy : result;
                // When the copy fails the view shows Glide's own bitmap, so the request is not
                // cleared on this path.
                final boolean copiedFlag = copy != null;
                final CountDownLatch latch = new CountDownLatch(1);
                // setImageBitmap runs on the main thread. The latch is counted down in finally, so
                // the waiting thread is released even if the set throws.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // 已拷贝时释放 Glide 请求
                        if (copiedFlag) {
                            try {
                                Glide.with(appCtx).clear(future);
                            } catch (Throwable ignored) {
                            }
                        }
                        iv.setImageBitmap(toShow);
                    } finally {
                        latch.countDown();
                    }
                });
                // Waits up to 35 seconds for the post to run, then returns either way. The return
                // skips the final clear, so an uncopied bitmap stays held by its request while it
                // is shown.
                latch.await(35, TimeUnit.SECONDS);
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Glide.with(appCtx).clear(future);
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
            return;
        }
        // Reached when Glide returned null or a recycled bitmap. The request is cleared and the
        // view is left unchanged.
        try {
            Glide.with(appCtx).clear(future);
        } catch (Throwable ignored) {
        }
    }

    private static int defaultImageSize(Context ctx) {
        // A null context gives 1080. Otherwise the result is the larger display side, at least 1
        // and capped at 2048: a 1080 by 2400 display gives 2048, and a 720 by 1280 display gives
        // 1280.
        if (ctx == null) return 1080;
        int wPx = ctx.getResources().getDisplayMetrics().widthPixels;
        int hPx = ctx.getResources().getDisplayMetrics().heightPixels;
        int max = Math.max(Math.max(wPx, hPx), 1);
        return Math.min(max, 2048);
    }

    private static String firstAttr(TemplateNode node, String... keys) {
        // Returns the first non-empty value in key order, or null if none. For example, an empty
        // latitude with lat set returns lat's value.
        if (node == null || keys == null) return null;
        for (String k : keys) {
            String v = node.getAttr(k);
            if (!TextUtils.isEmpty(v)) return v;
        }
        return null;
    }
}
