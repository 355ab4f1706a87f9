/*
 * Maps a template node's string attributes onto native Android views: drawable or solid
 * backgrounds, rounded clipping, text appearance, margins, padding, and a bordered map container
 * with an optional source image. Every entry point is a static method that reads attributes
 * through node.getAttr/hasAttr and writes directly to the given view or layout params. Sizes in
 * attributes are mostly read as dp and converted with dpToPx, and colors are read only from "#"
 * hex strings through parseColor, so an unparsable value is skipped rather than raising. Drawables
 * and fonts are loaded through the caller's ResourceResolver, and named colors come from the
 * allColors map the caller passes in.
 */
package app.watermark.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.watermark.map.CornerMapView;

import com.talrora.watermark.template.TemplateNode;

import java.util.Locale;
import java.util.Map;

/**
 * 统一处理模板节点（TemplateNode）到原生 View 的样式映射
 * <p>
 * 专注于「根据节点属性设置 View 的样式」：
 * - 背景色/背景图 + 高亮
 * - 圆角裁切（兼容 ViewOutlineProvider）
 * - 文本样式（字号、颜色、阴影、对齐）
 * - 线性容器 margin & padding
 * - 地图区域的边框圆角和资源图（src）
 * - 若干通用的尺寸解析与布尔解析工具
 */
public final class ViewStyler {

    private ViewStyler() {}

    public static Drawable resolveDrawable(Context context, ResourceResolver resourceResolver, String raw) {
        if (resourceResolver == null || TextUtils.isEmpty(raw)) return null;
        String name = raw.trim();
        if (name.startsWith("#")) return null;
        Drawable d = resourceResolver.loadDrawable(context, name);
        if (d != null) return d;
        if (!name.startsWith("@")) d = resourceResolver.loadDrawable(context, "@drawable/" + name);
        return d;
    }

    /**
     * 应用背景色(可带透明度)
     */
    public static void applyBackground(View view, Context ctx, TemplateNode node,
                                       ResourceResolver resourceResolver, Map<String, String> allColors) {
        if (view == null || ctx == null || node == null) {
            return;
        }
        String bg = node.getAttr("background");
        String bgCompat = node.getAttr("backgroundCompat");
        // The drawable path wins over colors: background is tried first, then backgroundCompat,
        // and once a drawable is set the method returns, so color and highlight attributes are
        // ignored for that node.
        if (resourceResolver != null) {
            Drawable dr = resolveDrawable(ctx, resourceResolver, bg);
            if (dr == null) dr = resolveDrawable(ctx, resourceResolver, bgCompat);
            if (dr != null) {
                // mutate gives this drawable its own state, so the color filter set below does not
                // tint other users of the same loaded resource.
                dr = dr.mutate();
                String tint = node.getAttr("backgroundTint");
                if (TextUtils.isEmpty(tint)) tint = node.getAttr("tint");
                boolean applied = false;
                if (!TextUtils.isEmpty(tint)) {
                    Integer tintColor = parseColor(tint.trim());
                    if (tintColor != null) {
                        // SRC_IN keeps the drawable's alpha shape and replaces its pixels with the
                        // tint color, so an icon-like background is recolored as a whole.
                        dr.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
                        applied = true;
                    }
                }
                // backgroundReplace is used only when no tint was applied; its value is a key into
                // allColors, whose value must itself be a "#" hex color.
                if (!applied && allColors != null) {
                    String replaceName = node.getAttr("backgroundReplace");
                    if (!TextUtils.isEmpty(replaceName)) {
                        String color = allColors.get(replaceName.trim());
                        if (!TextUtils.isEmpty(color)) {
                            Integer colorValue = parseColor(color.trim());
                            if (colorValue != null) {
                                dr.setColorFilter(new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_IN));
                            }
                        }
                    }
                }
                Drawable toApply = dr;
                // For Layout and FlowLayout nodes with an explicit or automatic height, the
                // wrapper reports a minimum size of 0, so a large background image cannot stretch
                // the view beyond its set height.
                if (isAutoHeightLayout(node)) toApply = new WrappedDrawable(dr);
                view.setBackground(toApply);
                applyCornerClip(view, node);
                return;
            }
        }
        // Reached when no resolver was given or neither attribute named a loadable drawable; the
        // first of background and backgroundCompat that parses as a color is used.
        String[] candidates = {bg, bgCompat};
        for (String value : candidates) {
            if (!TextUtils.isEmpty(value)) {
                Integer color = parseColor(value.trim());
                if (color != null) {
                    applyBackgroundColor(view, ctx, node, color);
                    applyCornerClip(view, node);
                    return;
                }
            }
        }
        // 高亮事件
        String highlight = node.getAttr("backgroundHighlight");
        // The highlight color is applied only when no background or backgroundCompat color was
        // applied, and only when the highlight attribute is exactly "true" (case-insensitive,
        // trimmed).
        if (!TextUtils.isEmpty(highlight)) {
            boolean active = parseBoolean(node.getAttr("highlight"), false);
            if (active) {
                Integer color = parseColor(highlight);
                if (color != null) {
                    applyBackgroundColor(view, ctx, node, color);
                    applyCornerClip(view, node);
                }
            }
        }
    }

    /**
     * Rounds the view's clip using borderRadius in dp; a missing, unparsable or negative value and
     * a radius of exactly 0 all leave the view's outline untouched.
     */
    public static void applyCornerClip(View view, TemplateNode node) {
        if (view == null || node == null) return;
        float radiusDp = parseFloat(node.getAttr("borderRadius"), -1f);
        if (radiusDp < 0) return; // 无圆角需求不做处理
        if (radiusDp > 0) {
            int r = dpToPx(view.getContext(), radiusDp);
            try {
                view.setClipToOutline(true);
                final int clipRadius = r;
                // The outline is computed from the view's size each time the platform asks for it,
                // so the rounded clip follows later resizes; with density 3, a borderRadius of 8
                // gives a 24px corner.
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View v, Outline outline) {
                        outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), clipRadius);
                    }
                });
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Does nothing without a resolver or a fontFamily attribute, and keeps the current typeface
     * when the resolver returns null.
     */
    private static void applyTypeface(TextView tv, TemplateNode n, ResourceResolver resourceResolver) {
        if (tv == null || n == null) return;
        if (resourceResolver == null) return;
        String ff = n.getAttr("fontFamily");
        if (TextUtils.isEmpty(ff)) return;
        Typeface typeface = resourceResolver.loadTypeface(ff.trim());
        if (typeface != null) tv.setTypeface(typeface);
    }

    /**
     * Overwrites all four margins of the params. A single margin attribute takes priority over the
     * per-side attributes; start maps to leftMargin and end to rightMargin, whatever the layout
     * direction.
     */
    public static void applyLinearMargins(LinearLayout.LayoutParams lp,
                                          Context ctx,
                                          TemplateNode node) {
        if (lp == null || ctx == null || node == null) {
            return;
        }
        String marginAll = node.getAttr("margin");
        float start;
        float end;
        float top;
        float bottom;
        if (!TextUtils.isEmpty(marginAll)) {
            float px = parseFloat(marginAll, 0f);
            start = end = top = bottom = px;
        } else {
            start = parseFloat(node.getAttr("marginStart"), 0f);
            end = parseFloat(node.getAttr("marginEnd"), 0f);
            top = parseFloat(node.getAttr("marginTop"), 0f);
            bottom = parseFloat(node.getAttr("marginBottom"), 0f);
            // start/end 为 0 时回退到 left/right
            if (start == 0f)
                start = parseFloat(node.getAttr("marginLeft"), 0f);
            if (end == 0f) end = parseFloat(node.getAttr("marginRight"), 0f);
        }
        // Example: marginStart="0" with marginLeft="6" at density 2 gives leftMargin 12, because a
        // zero start value falls back to the left value.
        lp.leftMargin = dpToPx(ctx, start);
        lp.rightMargin = dpToPx(ctx, end);
        lp.topMargin = dpToPx(ctx, top);
        lp.bottomMargin = dpToPx(ctx, bottom);
    }

    /**
     * Styles a map container in this order: stroke border plus padding, outline clip, inner map
     * corner radius, then the src image, so that the map radius can account for the border width
     * computed first.
     */
    public static void applyBorderAndImage(ViewGroup mapRoot, Context context,
                                           ResourceResolver resourceResolver,
                                           TemplateNode node) {
        if (mapRoot == null || context == null || node == null) return;
        // 边框
        String borderColor = node.getAttr("borderColor");
        float borderWidthDp = parseFloat(node.getAttr("borderWidth"), 0f);
        int borderWidthPx = 0;
        // A border is drawn only with both a positive borderWidth and a borderColor that parses;
        // otherwise borderWidthPx stays 0 and the later radius step subtracts nothing.
        if (!TextUtils.isEmpty(borderColor) && borderWidthDp > 0f) {
            Integer color = parseColor(borderColor.trim());
            if (color != null) {
                borderWidthPx = Math.max(1, dpToPx(context, borderWidthDp));
                // A negative or missing borderRadius becomes 0 here, and each per-corner attribute
                // falls back to that base when it is unparsable.
                float baseDp = Math.max(parseFloat(node.getAttr("borderRadius"), -1f), 0f);
                float tlDp = node.hasAttr("borderTopLeftRadius") ? parseFloat(node.getAttr("borderTopLeftRadius"), baseDp) : baseDp;
                float trDp = node.hasAttr("borderTopRightRadius") ? parseFloat(node.getAttr("borderTopRightRadius"), baseDp) : baseDp;
                float blDp = node.hasAttr("borderBottomLeftRadius") ? parseFloat(node.getAttr("borderBottomLeftRadius"), baseDp) : baseDp;
                float brDp = node.hasAttr("borderBottomRightRadius") ? parseFloat(node.getAttr("borderBottomRightRadius"), baseDp) : baseDp;
                float tlPx = dpToPx(context, tlDp);
                float trPx = dpToPx(context, trDp);
                float brPx = dpToPx(context, brDp);
                float blPx = dpToPx(context, blDp);
                // GradientDrawable takes x/y radius pairs in the order top-left, top-right,
                // bottom-right, bottom-left, so each corner value appears twice.
                float[] radii = new float[]{tlPx, tlPx, trPx, trPx, brPx, brPx, blPx, blPx};
                GradientDrawable border = new GradientDrawable();
                border.setShape(GradientDrawable.RECTANGLE);
                border.setColor(Color.TRANSPARENT);
                border.setStroke(borderWidthPx, color);
                border.setCornerRadii(radii);
                mapRoot.setBackground(border);
                // The stroke width is added on top of the existing padding so children sit inside
                // the stroke; each call adds it again. With borderWidth 1 at density 3, each side
                // gains at least 3px, and a nonzero width never rounds below 1px.
                mapRoot.setPadding(mapRoot.getPaddingLeft() + borderWidthPx, mapRoot.getPaddingTop() + borderWidthPx, mapRoot.getPaddingRight() + borderWidthPx, mapRoot.getPaddingBottom() + borderWidthPx);
            }
        }
        // 圆角裁切（总体）
        applyCornerClip(mapRoot, node);
        // 将 radius 也传入地图容器自身
        applyCornerRadiusToMap(mapRoot, context, node, borderWidthPx);
        // 资源图像
        String src = node.getAttr("src");
        // srcRadius is in dp and -1 means no image rounding; scaleType falls back to FIT_START
        // when absent or unrecognized.
        if (resourceResolver != null && !TextUtils.isEmpty(src)) {
            Drawable d = resolveDrawable(context, resourceResolver, src);
            if (d != null) {
                ImageView.ScaleType scaleType = parseScaleType(node.getAttr("scaleType"), ImageView.ScaleType.FIT_START);
                float srcRadiusDp = parseFloat(node.getAttr("srcRadius"), -1f);
                // A CornerMapView takes the drawable and the radius in px itself, so no ImageView
                // is added and the method ends here.
                if (mapRoot instanceof CornerMapView) {
                    ((CornerMapView) mapRoot).setSourceDrawable(d, scaleType, srcRadiusDp >= 0 ? dpToPx(context, srcRadiusDp) : -1f);
                    return;
                }
                // Otherwise the image is added as the last child with MATCH_PARENT size, so it is
                // drawn above existing children.
                ImageView iv = new ImageView(context);
                iv.setImageDrawable(d);
                iv.setScaleType(scaleType);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mapRoot.addView(iv, lp);
                if (srcRadiusDp >= 0) {
                    // A temporary node carrying only borderRadius lets applyCornerClip round the
                    // image; a srcRadius of 0 therefore adds no clip.
                    TemplateNode fake = new TemplateNode();
                    fake.attrs.put("borderRadius", String.valueOf(srcRadiusDp));
                    applyCornerClip(iv, fake);
                }
            }
        }
    }

    /**
     * Same attribute rules as applyLinearMargins, but the converted values are added to the
     * margins already present in the params instead of replacing them.
     */
    public static void addMargins(ViewGroup.MarginLayoutParams mlp,
                                  Context ctx,
                                  TemplateNode node) {
        if (mlp == null || ctx == null || node == null) {
            return;
        }
        String marginAll = node.getAttr("margin");
        float start, end, top, bottom;
        if (!TextUtils.isEmpty(marginAll)) {
            float value = parseFloat(marginAll, 0f);
            start = end = top = bottom = value;
        } else {
            start = parseFloat(node.getAttr("marginStart"), 0f);
            end = parseFloat(node.getAttr("marginEnd"), 0f);
            top = parseFloat(node.getAttr("marginTop"), 0f);
            bottom = parseFloat(node.getAttr("marginBottom"), 0f);
            if (start == 0f)
                start = parseFloat(node.getAttr("marginLeft"), 0f);
            if (end == 0f) end = parseFloat(node.getAttr("marginRight"), 0f);
        }
        mlp.leftMargin += dpToPx(ctx, start);
        mlp.rightMargin += dpToPx(ctx, end);
        mlp.topMargin += dpToPx(ctx, top);
        mlp.bottomMargin += dpToPx(ctx, bottom);
    }

    /**
     * Without any radius attribute, the plain color is set. If any of the listed radius attributes
     * is present, a rounded GradientDrawable is built, and each corner takes its own attribute or
     * the base borderRadius.
     */
    public static void applyBackgroundColor(View view, Context ctx, TemplateNode node, int color) {
        if (view == null || node == null) {
            return;
        }
        boolean hasRadius = node.hasAttr("borderRadius") || node.hasAttr("borderTopLeftRadius") || node.hasAttr("borderTopRightRadius") || node.hasAttr("borderBottomLeftRadius") || node.hasAttr("borderBottomRightRadius") || node.hasAttr("borderRadiusLeft") || node.hasAttr("borderRadiusRight");
        if (!hasRadius) {
            view.setBackgroundColor(color);
            return;
        }
        float baseRadius = parseFloat(node.getAttr("borderRadius"), -1f);
        // The negated comparison also catches NaN, so a borderRadius that is negative, missing or
        // "NaN" becomes a base of 0.
        if (!(baseRadius >= 0f)) baseRadius = 0f;
        float tlRadius = node.hasAttr("borderTopLeftRadius") ? parseFloat(node.getAttr("borderTopLeftRadius"), baseRadius) : baseRadius;
        float trRadius = node.hasAttr("borderTopRightRadius") ? parseFloat(node.getAttr("borderTopRightRadius"), baseRadius) : baseRadius;
        float blRadius = node.hasAttr("borderBottomLeftRadius") ? parseFloat(node.getAttr("borderBottomLeftRadius"), baseRadius) : baseRadius;
        float brRadius = node.hasAttr("borderBottomRightRadius") ? parseFloat(node.getAttr("borderBottomRightRadius"), baseRadius) : baseRadius;
        // 圆角值直接按像素使用，不做 dp 换算
        float[] radii = new float[]{tlRadius, tlRadius, trRadius, trRadius, brRadius, brRadius, blRadius, blRadius};
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(color);
        gd.setCornerRadii(radii);
        view.setBackground(gd);
    }

    /**
     * Applies to CornerMapView only: the map's inner clip uses the largest corner radius of the
     * node, converted to px and reduced by the border stroke.
     */
    private static void applyCornerRadiusToMap(ViewGroup mapRoot, Context ctx, TemplateNode node, int borderWidthPx) {
        if (!(mapRoot instanceof CornerMapView)) return;
        if (ctx == null || node == null) return;
        // 各角不同时取最大圆角做统一裁切
        float maxDp = maxCornerRadius(node);
        if (maxDp <= 0f) return;
        float radiusPx = dpToPx(ctx, maxDp);
        // 扣除边框占用的宽度
        if (borderWidthPx > 0) radiusPx = Math.max(0f, radiusPx - borderWidthPx);
        // Example: borderRadius 12 and borderWidth 1 at density 3 give 36px minus 3px, so 33px is
        // passed to the map; a result of 0 or less sets nothing.
        if (radiusPx <= 0) return;
        ((CornerMapView) mapRoot).setTencentMapCornerRadiusPx(radiusPx);
    }

    /**
     * Replaces the view's whole padding; paddingStart is written as left and paddingEnd as right,
     * and a padding value, when present, overrides all four sides.
     */
    public static void applyPadding(View view, Context ctx, TemplateNode node) {
        if (view == null || ctx == null || node == null) {
            return;
        }
        // 支持 paddingStart/End/Top/Bottom 逻辑属性
        float pxStart = parseFloat(node.getAttr("paddingStart"), 0f);
        float pxEnd = parseFloat(node.getAttr("paddingEnd"), 0f);
        float pxTop = parseFloat(node.getAttr("paddingTop"), 0f);
        float pxBottom = parseFloat(node.getAttr("paddingBottom"), 0f);
        // 快捷 padding（同一值），设置时覆盖各边
        String paddingAll = node.getAttr("padding");
        if (!TextUtils.isEmpty(paddingAll)) {
            float p = parseFloat(paddingAll, 0f);
            pxStart = pxEnd = pxTop = pxBottom = p;
        }
        int left = dpToPx(ctx, pxStart);
        int right = dpToPx(ctx, pxEnd);
        int top = dpToPx(ctx, pxTop);
        int bottom = dpToPx(ctx, pxBottom);
        view.setPadding(left, top, right, bottom);
    }

    public static void applyTextStyle(Context ctx, TextView textView, TemplateNode node) {
        applyTextStyleWithColors(ctx, textView, node, null, null);
    }

    /**
     * Applies padding, color, size, shadow, font padding, line limit, gravity, font family and
     * weight in that order. The weight step must follow the typeface step so that bold is applied
     * to a loaded font rather than replaced by the default bold face.
     */
    public static void applyTextStyleWithColors(Context ctx, TextView textView, TemplateNode node, ResourceResolver resourceResolver, Map<String, String> allColors) {
        if (textView == null || node == null) {
            return;
        }
        // padding
        int paddingLeft = dpToPx(ctx, parseFloat(node.getAttr("paddingStart"), 0f));
        // Padding uses the same rules as applyPadding, but a shared padding value is converted
        // once and copied to all sides.
        int paddingRight = dpToPx(ctx, parseFloat(node.getAttr("paddingEnd"), 0f));
        int paddingTop = dpToPx(ctx, parseFloat(node.getAttr("paddingTop"), 0f));
        int paddingBottom = dpToPx(ctx, parseFloat(node.getAttr("paddingBottom"), 0f));
        // 快捷 padding
        String paddingShort = node.getAttr("padding");
        if (!TextUtils.isEmpty(paddingShort)) {
            float all = parseFloat(paddingShort, 0f);
            paddingLeft = paddingRight = paddingTop = paddingBottom = dpToPx(ctx, all);
        }
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // 字体颜色
        String colorValue = getFirstAttr(node, "textColor", "textColorCompat");
        // 无匹配使用默认
        String colorReplaceName = node.getAttr("textColorReplace");
        // A named color from allColors takes priority. The direct textColor or textColorCompat
        // value is used when the name is missing, unknown or not a "#" hex color, and when neither
        // parses, the view keeps its current color.
        if (!TextUtils.isEmpty(colorReplaceName) && allColors != null) {
            String color = allColors.get(colorReplaceName.trim());
            if (!TextUtils.isEmpty(color)) {
                Integer colorInt = parseColor(color.trim());
                if (colorInt != null) {
                    textView.setTextColor(colorInt);
                } else {
                    Integer directColor = parseColor(colorValue);
                    if (directColor != null) {
                        textView.setTextColor(directColor);
                    }
                }
            } else {
                Integer directColor = parseColor(colorValue);
                if (directColor != null) {
                    textView.setTextColor(directColor);
                }
            }
        } else {
            Integer directColor = parseColor(colorValue);
            if (directColor != null) {
                textView.setTextColor(directColor);
            }
        }
        // 字号（sp）
        float textSize = parseFloat(node.getAttr("textSize"), -1f);
        // textSize is in sp, so the text scales with the user's font size setting; zero or
        // negative values are ignored.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        // 阴影 shadowColor / shadowRadius / shadowDx / shadowDy
        String shadowColor = node.getAttr("shadowColor");
        float shadowRadius = parseFloat(node.getAttr("shadowRadius"), -1f);
        float shadowRadiusNew = parseFloat(node.getAttr("shadowRadiusNew"), -1f);
        // A non-negative shadowRadiusNew replaces shadowRadius; a negative or missing value leaves
        // the original in place.
        if (shadowRadiusNew >= 0) shadowRadius = shadowRadiusNew;
        float shadowDx = parseFloat(node.getAttr("shadowDx"), 0f);
        float shadowDy = parseFloat(node.getAttr("shadowDy"), 0f);
        // shadowDxNew / shadowDyNew 非零时覆盖
        float shadowDxNew = parseFloat(node.getAttr("shadowDxNew"), 0f);
        float shadowDyNew = parseFloat(node.getAttr("shadowDyNew"), 0f);
        // The "New" offsets replace the originals only when their magnitude exceeds 0.0001, so an
        // explicit "0" cannot cancel a nonzero shadowDx or shadowDy.
        if (Math.abs(shadowDxNew) > 1e-4f) shadowDx = shadowDxNew; // 直接使用 New 值
        if (Math.abs(shadowDyNew) > 1e-4f) shadowDy = shadowDyNew; // 直接使用 New 值
        // A shadow needs both a parsable color and a radius of 0 or more; when both offsets end up
        // 0, each is set to 2px so the shadow is visible.
        if (!TextUtils.isEmpty(shadowColor) && shadowRadius >= 0) {
            Integer c = parseColor(shadowColor);
            if (c != null) {
                // 未指定偏移时默认给出微小偏移
                if (shadowDx == 0 && shadowDy == 0) {
                    shadowDx = 2f;
                    shadowDy = 2f;
                }
                textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, c);
            }
        }
        if ("false".equalsIgnoreCase(node.getAttr("includeFontPadding"))) {
            textView.setIncludeFontPadding(false);
        }
        // maxLines is parsed as a float and truncated, so "3.7" gives 3; values of 0 or less leave
        // the limit unchanged.
        int maxLines = (int) parseFloat(node.getAttr("maxLines"), -1f);
        if (maxLines > 0) textView.setMaxLines(maxLines);
        // 对齐方式 gravity
        Integer g = parseGravity(node.getAttr("gravity"));
        if (g != null) textView.setGravity(g);
        // 字体资源 (fontFamily)
        applyTypeface(textView, node, resourceResolver);
        // 简单加粗: fontWeight=700 (仅一个常见值) -> bold
        String weight = node.getAttr("fontWeight");
        if (!TextUtils.isEmpty(weight) && "700".equals(weight)) {
            // A custom typeface keeps its family and gains the bold style; with no typeface or a
            // default one, DEFAULT_BOLD is used. Only the exact string "700" triggers bold.
            if (textView.getTypeface() != null && textView.getTypeface() != Typeface.DEFAULT && textView.getTypeface() != Typeface.DEFAULT_BOLD) {
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            } else {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Each corner takes its own attribute when present, falling back to the base borderRadius
     * clamped at 0. Example: borderRadius 4 with borderTopLeftRadius 10 gives 10.
     */
    private static float maxCornerRadius(TemplateNode node) {
        if (node == null) return 0f;
        float base = Math.max(parseFloat(node.getAttr("borderRadius"), -1f), 0f);
        float tl = node.hasAttr("borderTopLeftRadius") ? parseFloat(node.getAttr("borderTopLeftRadius"), base) : base;
        float tr = node.hasAttr("borderTopRightRadius") ? parseFloat(node.getAttr("borderTopRightRadius"), base) : base;
        float bl = node.hasAttr("borderBottomLeftRadius") ? parseFloat(node.getAttr("borderBottomLeftRadius"), base) : base;
        float br = node.hasAttr("borderBottomRightRadius") ? parseFloat(node.getAttr("borderBottomRightRadius"), base) : base;
        return max4(tl, tr, bl, br);
    }

    public static float max4(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    /**
     * Turns off child and padding clipping on every ViewGroup below v, so content can draw past
     * parent bounds. The depth check stops after 96 levels when called with depth 0, and plain
     * views are left untouched.
     */
    public static void disableClipRecursive(View v, int depth) {
        if (v == null || depth > 96) return;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            vg.setClipChildren(false);
            vg.setClipToPadding(false);
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableClipRecursive(vg.getChildAt(i), depth + 1);
            }
        }
    }

    /**
     * Accepts only "#"-prefixed hex strings; unsupported lengths, bad hex digits and a missing "#"
     * all yield null instead of an exception.
     */
    public static Integer parseColor(String s) {
        if (TextUtils.isEmpty(s)) return null;
        s = s.trim();
        if (!s.startsWith("#")) return null;
        try {
            // Example: "#FF0000" has length 7 and gains full alpha as 0xFFFF0000, while
            // "#80FF0000" has length 9 and keeps its own 0x80 alpha in the cast to int.
            long l = Long.parseLong(s.substring(1), 16);
            // 支持 #RRGGBB / #AARRGGBB
            if (s.length() == 7) {
                return (int) (l | 0xFF000000L);
            } else if (s.length() == 9) {
                return (int) l; // ARGB
            } else if (s.length() == 5) {
                return (int) (l | 0xFF000000L);
            }
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Rounds to the nearest pixel; with density 2.75, 10dp gives 27.5, which rounds to 28. A null
     * context yields 0, so every size it feeds collapses to zero.
     */
    public static int dpToPx(Context ctx, float dp) {
        if (ctx == null) return 0;
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * True only for Layout and FlowLayout tags that have heightAuto="true" or a positive height or
     * minHeight; this decides whether a background drawable is wrapped.
     */
    private static boolean isAutoHeightLayout(TemplateNode node) {
        if (node == null) return false;
        String tag = node.tagName;
        if (!"Layout".equals(tag) && !"FlowLayout".equals(tag)) return false;
        String autoFlag = node.getAttr("heightAuto");
        if ("true".equalsIgnoreCase(autoFlag)) return true;
        float height = parseFloat(node.getAttr("height"), -1f);
        float minHeight = parseFloat(node.getAttr("minHeight"), -1f);
        return height > 0 || minHeight > 0;
    }

    /**
     * Matches names case-insensitively after trimming, using Locale.US so that locale-specific
     * case rules cannot change the spelling; anything unknown returns def.
     */
    public static ImageView.ScaleType parseScaleType(String s, ImageView.ScaleType def) {
        if (TextUtils.isEmpty(s)) return def;
        s = s.trim().toUpperCase(Locale.US);
        switch (s) {
            case "CENTER_CROP":
                return ImageView.ScaleType.CENTER_CROP;
            case "CENTER":
                return ImageView.ScaleType.CENTER;
            case "FIT_CENTER":
                return ImageView.ScaleType.FIT_CENTER;
            case "FIT_START":
                return ImageView.ScaleType.FIT_START;
            case "FIT_END":
                return ImageView.ScaleType.FIT_END;
            case "FIT_XY":
                return ImageView.ScaleType.FIT_XY;
            case "CENTER_INSIDE":
                return ImageView.ScaleType.CENTER_INSIDE;
            case "MATRIX":
                return ImageView.ScaleType.MATRIX;
            default:
                return def;
        }
    }

    /**
     * Returns null for empty or unknown values so callers keep the view's existing gravity;
     * START_VERTICAL combines start and top.
     */
    public static Integer parseGravity(String s) {
        if (TextUtils.isEmpty(s)) return null;
        s = s.trim().toUpperCase();
        switch (s) {
            case "CENTER":
                return Gravity.CENTER;
            case "CENTER_HORIZONTAL":
                return Gravity.CENTER_HORIZONTAL;
            case "START":
                return Gravity.START;
            case "END":
                return Gravity.END;
            case "TOP":
                return Gravity.TOP;
            case "BOTTOM":
                return Gravity.BOTTOM;
            case "START_VERTICAL":
                return Gravity.START | Gravity.TOP;
            default:
                return null;
        }
    }

    /**
     * Returns the first non-empty value in key order, so textColor shadows textColorCompat
     * whenever it is set.
     */
    public static String getFirstAttr(TemplateNode node, String... keys) {
        if (node == null || keys == null) return null;
        for (String k : keys) {
            String v = node.getAttr(k);
            if (!TextUtils.isEmpty(v)) return v;
        }
        return null;
    }

    /**
     * Leading and trailing spaces are trimmed, but a unit suffix such as "12dp" fails to parse and
     * yields def.
     */
    public static float parseFloat(String s, float def) {
        if (s == null) return def;
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Only "true" or "false", trimmed and in any case, are recognized; any other text gives def.
     */
    public static boolean parseBoolean(String s, boolean def) {
        if (s == null) return def;
        s = s.trim().toLowerCase();
        if ("true".equals(s)) return true;
        if ("false".equals(s)) return false;
        return def;
    }

    /**
     * 包装一个已有 Drawable，最小宽高返回 0，背景图不影响视图的最小尺寸。
     */
    public static final class WrappedDrawable extends Drawable {
        /**
         * All calls are forwarded to this drawable; a null value makes the wrapper draw nothing
         * and report transparency.
         */
        private final Drawable wrapped;

        public WrappedDrawable(Drawable wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void draw(Canvas canvas) {
            if (wrapped == null) return;
            // The wrapped drawable's bounds are synced on every draw, because the view sets bounds
            // only on the wrapper.
            wrapped.setBounds(getBounds());
            wrapped.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            if (wrapped != null) wrapped.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (wrapped != null) wrapped.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return wrapped != null ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic sizes are passed through, so scaling still knows the image's natural size;
            // -1 means no intrinsic size.
            return wrapped != null ? wrapped.getIntrinsicWidth() : -1;
        }

        @Override
        public int getIntrinsicHeight() {
            return wrapped != null ? wrapped.getIntrinsicHeight() : -1;
        }

        @Override
        public int getMinimumWidth() {
            // Returning 0 for both minimum sizes is what keeps the background from raising the
            // view's suggested minimum width and height.
            return 0;
        }

        @Override
        public int getMinimumHeight() {
            return 0;
        }
    }
}
