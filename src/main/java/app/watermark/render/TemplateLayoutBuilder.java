/*
 * Turns template nodes into Android container views and works out the LayoutParams for their
 * children. The renderer passed to the constructor builds every child view, while this class
 * chooses the container, orders and classifies the children, and sizes each one. buildFlexLayout
 * does the branching. Depending on whether children are full-bleed ABSOLUTE, partial ABSOLUTE or
 * normal flow, it returns a plain LinearLayout or a grid of row LinearLayouts, or it hands off to
 * buildAbsoluteWithFlow or buildFlowWithAbsolute, which wrap a flow LinearLayout in a frame. Flow
 * children get their params from createChildParams and then applyChildMinHeight, in that order,
 * because the second can overwrite the height the first chose. Position attributes become frame
 * gravity through resolveGravity and margins through applyPositionMargins, and sizes are read as
 * dp and turned into pixels by ViewStyler.dpToPx.
 */
package app.watermark.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrora.watermark.template.TemplateNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 模板布局构建器：负责竖向/Flex 容器的子视图拼装、定位外边距与子 LayoutParams 生成。
 *
 * <p>递归创建子 view 与取变量 scope 通过构造注入的渲染器完成。</p>
 */
public final class TemplateLayoutBuilder {

    /**
     * Renderer that builds each child view and supplies the theme colours; every instance build
     * method dereferences it, so it must be non-null, while the static helpers never touch it.
     */
    private final TemplateViewRenderer host;

    public TemplateLayoutBuilder(TemplateViewRenderer host) {
        this.host = host;
    }

    // ── 位置外边距 ──

    public static void applyPositionMargins(FrameLayout.LayoutParams lp, Context ctx, TemplateNode node) {
        if (lp == null || ctx == null || node == null) return;
        // The gravity already on lp decides which edges count: a bottom-aligned child takes its
        // vertical offset only from positionBottom and never reads positionTop.
        boolean bottomAlign = (lp.gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM;
        // Missing values parse to 0, and a positionLeft of 0 or less falls back to positionStart
        // (likewise positionRight to positionEnd), so with positionLeft absent and positionStart
        // "12" the left offset is 12 dp.
        float left = ViewStyler.parseFloat(node.getAttr("positionLeft"), 0f);
        if (left <= 0f) left = ViewStyler.parseFloat(node.getAttr("positionStart"), 0f);
        float right = ViewStyler.parseFloat(node.getAttr("positionRight"), 0f);
        if (right <= 0f) right = ViewStyler.parseFloat(node.getAttr("positionEnd"), 0f);
        if (bottomAlign) {
            if (node.hasAttr("positionBottom")) {
                // This is gated by hasAttr rather than by a positive value, so an explicit
                // positionBottom of 0 still writes a bottom margin converted from 0.
                lp.bottomMargin = ViewStyler.dpToPx(ctx,
                        ViewStyler.parseFloat(node.getAttr("positionBottom"), 0f));
            }
            // In the bottom-aligned case any non-zero horizontal offset is applied, negative ones
            // included, whereas the other branch applies only positive values.
            if (left != 0f) lp.leftMargin = ViewStyler.dpToPx(ctx, left);
            if (right != 0f) lp.rightMargin = ViewStyler.dpToPx(ctx, right);
        } else {
            // Non-bottom case: each of the four offsets is applied only when positive, so a zero
            // or negative value keeps whatever margin lp already had.
            float top = ViewStyler.parseFloat(node.getAttr("positionTop"), 0f);
            float bottom = ViewStyler.parseFloat(node.getAttr("positionBottom"), 0f);
            if (top > 0f) lp.topMargin = ViewStyler.dpToPx(ctx, top);
            if (left > 0f) lp.leftMargin = ViewStyler.dpToPx(ctx, left);
            if (right > 0f) lp.rightMargin = ViewStyler.dpToPx(ctx, right);
            if (bottom > 0f) lp.bottomMargin = ViewStyler.dpToPx(ctx, bottom);
        }
    }

    // ── 内部 helper ──

    private static void applyHeightAutoMinSize(Context ctx, View target, TemplateNode node) {
        if (target == null || node == null || ctx == null) {
            return;
        }
        // Only Layout and FlowLayout tags with heightAuto "true" are affected; every other node
        // keeps the view's existing minimums.
        if (!"Layout".equals(node.tagName) && !"FlowLayout".equals(node.tagName)) {
            return;
        }
        boolean autoHeight = "true".equalsIgnoreCase(node.getAttr("heightAuto"));
        if (!autoHeight) {
            return;
        }
        // The -1 default means a value at or below 0 sets nothing; minHeight "48" sets a 48 dp
        // minimum, converted to pixels.
        float minHeight = ViewStyler.parseFloat(node.getAttr("minHeight"), -1);
        if (minHeight > 0) {
            target.setMinimumHeight(ViewStyler.dpToPx(ctx, minHeight));
        }
        float minWidth = ViewStyler.parseFloat(node.getAttr("minWidth"), -1);
        if (minWidth > 0) {
            target.setMinimumWidth(ViewStyler.dpToPx(ctx, minWidth));
        }
    }

    /**
     * 按 gravity 所贴之边，从对应外边距中扣除父容器的 padding。
     */
    private static void subtractParentPadding(FrameLayout.LayoutParams lp,
                                              ViewGroup parent) {
        if (lp == null || parent == null) {
            return;
        }
        // Each test checks the whole mask; START is the relative flag plus the LEFT bits, so
        // either form matches. Margins can go negative: a bottomMargin of 10 px under a
        // paddingBottom of 16 px ends at -6 px.
        int g = lp.gravity;
        if ((g & android.view.Gravity.START) == android.view.Gravity.START
                || (g & android.view.Gravity.LEFT) == android.view.Gravity.LEFT) {
            lp.leftMargin -= parent.getPaddingLeft();
        }
        if ((g & android.view.Gravity.END) == android.view.Gravity.END
                || (g & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT) {
            lp.rightMargin -= parent.getPaddingRight();
        }
        // TOP and BOTTOM share one bit, but the whole mask must match, so a BOTTOM child does not
        // also lose the top padding.
        if ((g & android.view.Gravity.TOP) == android.view.Gravity.TOP) {
            lp.topMargin -= parent.getPaddingTop();
        }
        if ((g & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM) {
            lp.bottomMargin -= parent.getPaddingBottom();
        }
    }

    /** 选定节点是否显式设置了某属性（非 null、非空白）。 */
    private static boolean hasNonBlankAttr(TemplateNode node, String key) {
        if (node == null || key == null) return false;
        String v = node.getAttr(key);
        // Whitespace-only values count as unset, but "0" counts as set, so positionTop "0" still
        // selects TOP in resolveGravity.
        return v != null && !v.trim().isEmpty();
    }

    /**
     * 由子节点显式的位置属性推出 gravity；未指定的轴沿用 lpGravity（横向默认 START，纵向默认 TOP）。
     */
    private static int resolveGravity(TemplateNode node, int lpGravity) {
        // g holds the horizontal part and v the vertical part; the two axes are resolved
        // independently.
        int g = 0;
        int v = 0;
        if (node != null) {
            // End/right wins over start/left when both are given, and bottom wins over top;
            // positionRight "8", positionTop "4" and lpGravity BOTTOM|START give END|TOP.
            if (hasNonBlankAttr(node, "positionEnd") || hasNonBlankAttr(node, "positionRight")) {
                g |= android.view.Gravity.END;
            } else if (hasNonBlankAttr(node, "positionStart") || hasNonBlankAttr(node, "positionLeft")) {
                g |= android.view.Gravity.START;
            }
            if (hasNonBlankAttr(node, "positionBottom")) {
                v |= android.view.Gravity.BOTTOM;
            } else if (hasNonBlankAttr(node, "positionTop")) {
                v |= android.view.Gravity.TOP;
            }
        }
        // With no horizontal attribute, only an END or RIGHT flag in lpGravity keeps the end side;
        // anything else, CENTER_HORIZONTAL included, becomes START.
        if (g == 0) {
            if ((lpGravity & android.view.Gravity.END) == android.view.Gravity.END
                    || (lpGravity & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT) {
                g = android.view.Gravity.END;
            } else {
                g = android.view.Gravity.START;
            }
        }
        // Likewise only BOTTOM carries over vertically; CENTER_VERTICAL or no vertical flag falls
        // back to TOP.
        if (v == 0) {
            if ((lpGravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM) {
                v = android.view.Gravity.BOTTOM;
            } else {
                v = android.view.Gravity.TOP;
            }
        }
        return g | v;
    }

    // ── 尺寸 ──

    public static int heightParam(Context ctx, TemplateNode node) {
        if (ctx != null && node != null) {
            // A heightPercent of 99 or more means full height; otherwise a positive height in dp
            // wins, and anything else, a null context or node included, gives WRAP_CONTENT.
            if (ViewStyler.parseFloat(node.getAttr("heightPercent"), -1f) >= 99f) {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }
            float h = ViewStyler.parseFloat(node.getAttr("height"), -1f);
            if (h > 0f) {
                return ViewStyler.dpToPx(ctx, h);
            }
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static int widthParam(Context ctx, TemplateNode node) {
        if (ctx != null && node != null) {
            // Same 99 threshold as heightParam, so widthPercent 99.5 or 100 both give
            // MATCH_PARENT.
            if (ViewStyler.parseFloat(node.getAttr("widthPercent"), -1f) >= 99f) {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }
            float w = ViewStyler.parseFloat(node.getAttr("width"), -1f);
            if (w > 0f) {
                return ViewStyler.dpToPx(ctx, w);
            }
            // Unlike heightParam, a non-null node with no qualifying width defaults to full width,
            // so width "0" or no width at all returns MATCH_PARENT.
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    // ── 子节点分类与排序 ──

    /** ABSOLUTE 定位且宽高百分比均不小于 99 的子节点。 */
    public static boolean isFullBleedAbsolute(TemplateNode c) {
        if (c == null) {
            return false;
        }
        // positionType is trimmed and compared case-insensitively, so " absolute " qualifies; both
        // percents must reach 99, so widthPercent 100 with heightPercent 50 is not full-bleed.
        String positionType = c.getAttr("positionType");
        if (TextUtils.isEmpty(positionType) || !"ABSOLUTE".equalsIgnoreCase(positionType.trim())) {
            return false;
        }
        float widthPct = ViewStyler.parseFloat(c.getAttr("widthPercent"), -1f);
        float heightPct = ViewStyler.parseFloat(c.getAttr("heightPercent"), -1f);
        return widthPct >= 99f && heightPct >= 99f;
    }

    /** ABSOLUTE 定位但非铺满的子节点。 */
    public static boolean isPartialAbsolute(TemplateNode c) {
        if (c == null) {
            return false;
        }
        String positionType = c.getAttr("positionType");
        if (TextUtils.isEmpty(positionType) || !"ABSOLUTE".equalsIgnoreCase(positionType.trim())) {
            return false;
        }
        // For any non-null ABSOLUTE child exactly one of isFullBleedAbsolute and isPartialAbsolute
        // is true, which keeps the three lists in buildFlexLayout disjoint.
        return !isFullBleedAbsolute(c);
    }

    public static boolean isRowDirection(String flexDirection) {
        if (TextUtils.isEmpty(flexDirection)) {
            return false;
        }
        // Only ROW and ROW_REVERSE count as horizontal; null, empty, COLUMN or any other text is
        // treated as vertical by callers.
        String fd = flexDirection.trim();
        return "ROW".equalsIgnoreCase(fd) || "ROW_REVERSE".equalsIgnoreCase(fd);
    }

    /** 子节点副本；ROW_REVERSE / COLUMN_REVERSE 时倒序。 */
    public static List<TemplateNode> orderedChildren(TemplateNode container) {
        if (container == null) {
            return Collections.emptyList();
        }
        List<TemplateNode> children = container.children;
        if (children == null || children.isEmpty()) {
            // A non-null child list always comes back as a fresh ArrayList, so callers can change
            // it without touching the node; only a null list gives the immutable empty list.
            return container.children == null
                    ? Collections.<TemplateNode>emptyList()
                    : new ArrayList<>(container.children);
        }
        String fd = container.getAttr("flexDirection");
        if (TextUtils.isEmpty(fd)) {
            return new ArrayList<>(container.children);
        }
        String trimmed = fd.trim();
        // Only the two *_REVERSE directions reverse the copy; children [a, b, c] with ROW_REVERSE
        // come back as [c, b, a].
        if (!"ROW_REVERSE".equalsIgnoreCase(trimmed) && !"COLUMN_REVERSE".equalsIgnoreCase(trimmed)) {
            return new ArrayList<>(container.children);
        }
        List<TemplateNode> reversed = new ArrayList<>(container.children);
        Collections.reverse(reversed);
        return reversed;
    }

    // ── 容器布局 ──

    public void addChildToFrame(Context ctx, ResourceResolver resolver, RenderSpec s, TemplatePackage p,
                                ItemState st, Map<Integer, View> cache, int scopeId,
                                AbsoluteFrameLayout frame, TemplateNode c, int gravity,
                                boolean cancelParentPadding) {
        // The view is built before its params; the incoming gravity is only a fallback for the
        // axes the child's position attributes leave open.
        View v = host.createNodeView(ctx, resolver, s, p, st, c, cache, scopeId);
        int g = resolveGravity(c, gravity);
        AbsoluteFrameLayout.AbsoluteLayoutParams lp = new AbsoluteFrameLayout.AbsoluteLayoutParams(
                widthParam(ctx, c), heightParam(ctx, c), g, true);
        // Position offsets go in first and ViewStyler.addMargins then runs on the same params; the
        // padding subtraction comes last so it applies to the combined margins.
        applyPositionMargins(lp, ctx, c);
        ViewStyler.addMargins(lp, ctx, c);
        if (cancelParentPadding) {
            subtractParentPadding(lp, frame);
        }
        frame.addView(v, lp);
    }

    /** 竖向容器布局（LinearLayout）。 */
    public View buildVerticalLayout(Context context, ResourceResolver resolver, RenderSpec s,
                                    TemplatePackage p, ItemState st, TemplateNode node,
                                    Map<Integer, View> cache, int scopeId) {
        // node must be non-null; children are added in source order, with no reversal even when
        // flexDirection is a *_REVERSE value.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Visibility is set both ways here, whereas the flex builders only ever switch a view to
        // GONE.
        ll.setVisibility("GONE".equalsIgnoreCase(node.getAttr("visibility")) ? View.GONE : View.VISIBLE);
        ViewStyler.applyPadding(ll, context, node);
        ViewStyler.applyBackground(ll, context, node, resolver, host.getScope().getThemeColors());
        // resetMinSizes must run before applyHeightAutoMinSize: it zeroes the minimums, then the
        // second call sets minHeight/minWidth, so swapping them would wipe the configured values.
        resetMinSizes(ll, node);
        applyHeightAutoMinSize(context, ll, node);
        // A null child list yields a styled but empty container.
        if (node.children == null) {
            return ll;
        }
        for (TemplateNode child : node.children) {
            View cv = host.createNodeView(context, resolver, s, p, st, child, cache, scopeId);
            // createChildParams reads this node's flexDirection, so a vertical container whose
            // flexDirection is ROW still gives its children row-style params.
            ViewGroup.LayoutParams lp = createChildParams(context, node, child);
            // applyChildMinHeight runs after createChildParams because it may replace the height
            // just computed.
            applyChildMinHeight(context, node, child, cv, lp);
            ll.addView(cv, lp);
        }
        return ll;
    }

    /** Flex 容器布局（LinearLayout；含绝对定位子节点时转交帧布局，flexWrap 时按行拆分）。 */
    public View buildFlexLayout(Context context, ResourceResolver resolver, RenderSpec s,
                                TemplatePackage p, ItemState st, TemplateNode node,
                                Map<Integer, View> cache, int scopeId) {
        LinearLayout ll = new LinearLayout(context);
        String fd = node.getAttr("flexDirection");
        // Only ROW and ROW_REVERSE give HORIZONTAL; every other value, null, COLUMN and
        // COLUMN_REVERSE included, gives VERTICAL.
        int orient = isRowDirection(fd) ? LinearLayout.HORIZONTAL :
                ("COLUMN".equalsIgnoreCase(fd) ? LinearLayout.VERTICAL :
                        ("COLUMN_REVERSE".equalsIgnoreCase(fd) ? LinearLayout.VERTICAL : LinearLayout.VERTICAL));
        ll.setOrientation(orient);
        // GravityResolver combines the alignment attributes with the direction; a null result
        // leaves the LinearLayout's default gravity.
        Integer align = GravityResolver.resolve(node.getAttr("alignItems"), node.getAttr("justifyContent"),
                node.getAttr("mainGravity"), node.getAttr("crossGravity"), fd, orient);
        if (align != null) {
            ll.setGravity(align);
        }
        // Only GONE is applied; any other visibility value leaves the view at its default visible
        // state.
        if ("GONE".equalsIgnoreCase(node.getAttr("visibility"))) {
            ll.setVisibility(View.GONE);
        }
        ViewStyler.applyPadding(ll, context, node);
        ViewStyler.applyBackground(ll, context, node, resolver, host.getScope().getThemeColors());
        resetMinSizes(ll, node);
        applyHeightAutoMinSize(context, ll, node);
        if (node.children == null) {
            return ll;
        }

        // Children are classified after reordering, so each of the three lists keeps the reversed
        // order for *_REVERSE directions.
        java.util.List<TemplateNode> orderedChildren = orderedChildren(node);

        java.util.List<TemplateNode> absFull = new ArrayList<>();
        java.util.List<TemplateNode> absPartial = new ArrayList<>();
        java.util.List<TemplateNode> normalChildren = new ArrayList<>();
        // Each child lands in exactly one list: full-bleed absolute, partial absolute, or normal
        // flow (anything not ABSOLUTE).
        for (TemplateNode ch : orderedChildren) {
            if (isFullBleedAbsolute(ch)) {
                absFull.add(ch);
            } else if (isPartialAbsolute(ch)) {
                absPartial.add(ch);
            } else {
                normalChildren.add(ch);
            }
        }

        // A full-bleed absolute child puts the flow children in a frame over it; partial absolute
        // children are then laid over both.
        if (!absFull.isEmpty() && !normalChildren.isEmpty()) {
            View combined = buildAbsoluteWithFlow(context, resolver, s, p, st, node, cache, scopeId,
                    absFull, normalChildren);
            for (TemplateNode ch : absPartial) {
                View cv = host.createNodeView(context, resolver, s, p, st, ch, cache, scopeId);
                AbsoluteFrameLayout.AbsoluteLayoutParams aLp = new AbsoluteFrameLayout.AbsoluteLayoutParams(
                        widthParam(context, ch), heightParam(context, ch),
                        resolveGravity(ch, ch.hasAttr("positionBottom") ? Gravity.BOTTOM | Gravity.START : Gravity.TOP | Gravity.START), true);
                applyPositionMargins(aLp, context, ch);
                ViewStyler.addMargins(aLp, context, ch);
                // Only bottom-anchored children have the combined frame's padding subtracted;
                // top-anchored ones keep their margins as computed.
                if (ch.hasAttr("positionBottom")) {
                    subtractParentPadding(aLp, (ViewGroup) combined);
                }
                ((ViewGroup) combined).addView(cv, aLp);
            }
            return combined;
        }

        // Reaching here with normal children means absFull is empty, so this branch only ever
        // pairs partial absolute children with flow children.
        if (!absPartial.isEmpty() && !normalChildren.isEmpty()) {
            return buildFlowWithAbsolute(context, resolver, s, p, st, node, cache, scopeId,
                    normalChildren, absPartial);
        }

        String flexWrap = node.getAttr("flexWrap");
        // Wrapping needs flexWrap WRAP, a row direction, at least one normal child and no absolute
        // children at all; a container with absolute children but no flow children skips every
        // branch above and ends in the plain loop below.
        boolean shouldWrap = !normalChildren.isEmpty()
                && "WRAP".equalsIgnoreCase(flexWrap)
                && isRowDirection(fd)
                && absFull.isEmpty() && absPartial.isEmpty();
        if (shouldWrap) {
            // flexWrap 模式：外层改为竖向，每行一个横向 LinearLayout
            ll.setOrientation(LinearLayout.VERTICAL);
            // The outer container becomes a vertical stack of rows pinned to START|TOP, replacing
            // the alignment resolved earlier for it.
            ll.setGravity(android.view.Gravity.START | android.view.Gravity.TOP);
            // Rows are cut by a fixed count: with 5 children and itemsPerRow 2 the loop makes rows
            // [0,1], [2,3] and [4].
            int itemsPerRow = computeItemsPerRow(node, normalChildren);
            for (int i = 0; i < normalChildren.size(); i += itemsPerRow) {
                LinearLayout rowLl = new LinearLayout(context);
                rowLl.setOrientation(LinearLayout.HORIZONTAL);
                // Each row resolves gravity as plain ROW and HORIZONTAL rather than the node's own
                // flexDirection; the child order already carries any reversal.
                Integer rowAlign = GravityResolver.resolve(node.getAttr("alignItems"),
                        node.getAttr("justifyContent"), node.getAttr("mainGravity"),
                        node.getAttr("crossGravity"), "ROW", LinearLayout.HORIZONTAL);
                if (rowAlign != null) {
                    rowLl.setGravity(rowAlign);
                }
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // upper clamps the last row, so a short final row just holds fewer children.
                int upper = Math.min(normalChildren.size(), i + itemsPerRow);
                for (int j = i; j < upper; j++) {
                    TemplateNode ch = normalChildren.get(j);
                    View cv = host.createNodeView(context, resolver, s, p, st, ch, cache, scopeId);
                    // Params are still built against the container node, whose row direction gives
                    // the horizontal rules inside each row.
                    ViewGroup.LayoutParams lp2 = createChildParams(context, node, ch);
                    applyChildMinHeight(context, node, ch, cv, lp2);
                    rowLl.addView(cv, lp2);
                }
                ll.addView(rowLl, rowLp);
            }
            return ll;
        }

        // This loop walks the full ordered list, so any absolute children that reach it are laid
        // out as ordinary flow children.
        for (TemplateNode child : orderedChildren) {
            View cv = host.createNodeView(context, resolver, s, p, st, child, cache, scopeId);
            ViewGroup.LayoutParams lp = createChildParams(context, node, child);
            applyChildMinHeight(context, node, child, cv, lp);
            ll.addView(cv, lp);
        }

        return ll;
    }

    /**
     * Flex 容器同时含铺满的绝对定位子节点与流式子节点时：铺满子节点以 MATCH_PARENT 叠放在底层，
     * 流式子节点放入其上的 LinearLayout（宽 MATCH_PARENT、高 WRAP_CONTENT）。
     */
    public View buildAbsoluteWithFlow(Context context, ResourceResolver resolver, RenderSpec s,
                                      TemplatePackage p, ItemState st, TemplateNode node,
                                      Map<Integer, View> cache, int scopeId,
                                      java.util.List<TemplateNode> absFull,
                                      java.util.List<TemplateNode> flowChildren) {
        // The frame receives the node's padding, background and min-size handling; the inner flow
        // LinearLayout gets none of these.
        FlowFrameLayout containerFlow = new FlowFrameLayout(context);
        if ("GONE".equalsIgnoreCase(node.getAttr("visibility"))) {
            containerFlow.setVisibility(View.GONE);
        }
        ViewStyler.applyPadding(containerFlow, context, node);
        ViewStyler.applyBackground(containerFlow, context, node, resolver, host.getScope().getThemeColors());
        resetMinSizes(containerFlow, node);
        applyHeightAutoMinSize(context, containerFlow, node);

        // Full-bleed children get MATCH_PARENT on both axes, ignoring their own size and position
        // attributes, and are added before the flow layer in child order.
        for (TemplateNode ch : absFull) {
            View cv = host.createNodeView(context, resolver, s, p, st, ch, cache, scopeId);
            FrameLayout.LayoutParams cLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            containerFlow.addView(cv, cLp);
        }

        LinearLayout flowLl = new LinearLayout(context);
        String fd = node.getAttr("flexDirection");
        // Orientation and gravity are worked out as in buildFlexLayout, but they go on the inner
        // layout rather than the frame.
        int orient = isRowDirection(fd) ? LinearLayout.HORIZONTAL :
                ("COLUMN".equalsIgnoreCase(fd) ? LinearLayout.VERTICAL :
                        ("COLUMN_REVERSE".equalsIgnoreCase(fd) ? LinearLayout.VERTICAL : LinearLayout.VERTICAL));
        flowLl.setOrientation(orient);
        Integer align = GravityResolver.resolve(node.getAttr("alignItems"), node.getAttr("justifyContent"),
                node.getAttr("mainGravity"), node.getAttr("crossGravity"), fd, orient);
        if (align != null) {
            flowLl.setGravity(align);
        }
        // Flow children arrive in the caller's order; no reversal happens here.
        for (TemplateNode ch : flowChildren) {
            View cv = host.createNodeView(context, resolver, s, p, st, ch, cache, scopeId);
            ViewGroup.LayoutParams lp = createChildParams(context, node, ch);
            applyChildMinHeight(context, node, ch, cv, lp);
            flowLl.addView(cv, lp);
        }
        // WRAP_CONTENT height makes the flow layer only as tall as its children, while the
        // full-bleed layers fill the frame.
        FrameLayout.LayoutParams flowFlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        containerFlow.addView(flowLl, flowFlp);
        return containerFlow;
    }

    /**
     * Flex 容器同时含非铺满的绝对定位子节点与流式子节点时：带 positionBottom 的子节点先加入（底部对齐），
     * 然后是贴左上的流式 LinearLayout，最后加入其余绝对定位子节点。
     */
    public View buildFlowWithAbsolute(Context context, ResourceResolver resolver, RenderSpec s,
                                      TemplatePackage p, ItemState st, TemplateNode node,
                                      Map<Integer, View> cache, int scopeId,
                                      java.util.List<TemplateNode> flowChildren,
                                      java.util.List<TemplateNode> absPositionedChildren) {
        AbsoluteFrameLayout frame = new AbsoluteFrameLayout(context);
        if ("GONE".equalsIgnoreCase(node.getAttr("visibility"))) {
            frame.setVisibility(View.GONE);
        }
        ViewStyler.applyPadding(frame, context, node);
        ViewStyler.applyBackground(frame, context, node, resolver, host.getScope().getThemeColors());
        resetMinSizes(frame, node);
        applyHeightAutoMinSize(context, frame, node);

        // Absolute children are split by whether positionBottom is present at all (hasAttr, so any
        // value counts); null entries go to the float list.
        java.util.List<TemplateNode> dockChildren = new java.util.ArrayList<>();
        java.util.List<TemplateNode> floatChildren = new java.util.ArrayList<>();
        for (TemplateNode ch : absPositionedChildren) {
            if (ch != null && ch.hasAttr("positionBottom")) {
                dockChildren.add(ch);
            } else {
                floatChildren.add(ch);
            }
        }
        // Docked children are added before the flow layer and floating ones after it, which fixes
        // their order in the frame's child list.
        for (TemplateNode ch : dockChildren) {
            // 贴底子节点：扣除父容器 padding
            addChildToFrame(context, resolver, s, p, st, cache, scopeId, frame, ch, Gravity.BOTTOM | Gravity.START, true);
        }

        LinearLayout flowLl = new LinearLayout(context);
        String fd = node.getAttr("flexDirection");
        int orient = isRowDirection(fd) ? LinearLayout.HORIZONTAL
                : ("COLUMN".equalsIgnoreCase(fd) ? LinearLayout.VERTICAL
                : ("COLUMN_REVERSE".equalsIgnoreCase(fd) ? LinearLayout.VERTICAL : LinearLayout.VERTICAL));
        flowLl.setOrientation(orient);
        Integer align = GravityResolver.resolve(node.getAttr("alignItems"), node.getAttr("justifyContent"),
                node.getAttr("mainGravity"), node.getAttr("crossGravity"), fd, orient);
        if (align != null) {
            flowLl.setGravity(align);
        }
        for (TemplateNode ch : flowChildren) {
            View cv = host.createNodeView(context, resolver, s, p, st, ch, cache, scopeId);
            ViewGroup.LayoutParams lp = createChildParams(context, node, ch);
            // 横向且只有一个无尺寸、无 flex 的流式子节点时，令其以权重占满剩余宽度
            if (orient == LinearLayout.HORIZONTAL && flowChildren.size() == 1
                    && lp instanceof LinearLayout.LayoutParams
                    && isFlexibleChild(ch)) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                llp.width = 0;
                llp.weight = 1f;
            }
            // Min height is applied after the weight change so it can still replace the height.
            applyChildMinHeight(context, node, ch, cv, lp);
            flowLl.addView(cv, lp);
        }
        // The flow layer is pinned TOP|START at full width; the next line writes the gravity field
        // directly, whatever the constructor did with its arguments.
        FrameLayout.LayoutParams flowFlp = new AbsoluteFrameLayout.AbsoluteLayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START, false);
        flowFlp.gravity = Gravity.TOP | Gravity.START;
        frame.addView(flowLl, flowFlp);

        // Floating children are not padding-corrected, so their margins stay as computed.
        for (TemplateNode ch : floatChildren) {
            addChildToFrame(context, resolver, s, p, st, cache, scopeId, frame, ch, Gravity.TOP | Gravity.START, false);
        }
        return frame;
    }

    /**
     * 子节点未设 width、minWidth、widthPercent、flexGrow、flex 中任一正值时视为可伸展。
     */
    private static boolean isFlexibleChild(TemplateNode child) {
        if (child == null) {
            return false;
        }
        // Absent values default to -1 or 0 and so pass the check; an explicit width "0" also
        // counts as unset.
        float w = ViewStyler.parseFloat(child.getAttr("width"), -1);
        float mw = ViewStyler.parseFloat(child.getAttr("minWidth"), -1);
        float pw = ViewStyler.parseFloat(child.getAttr("widthPercent"), -1);
        float grow = ViewStyler.parseFloat(child.getAttr("flexGrow"), 0);
        float flex = ViewStyler.parseFloat(child.getAttr("flex"), 0);
        return w <= 0 && mw <= 0 && pw <= 0 && grow <= 0 && flex <= 0;
    }

    /** heightAuto 的 Layout/FlowLayout 容器先将最小宽高清零。 */
    private static void resetMinSizes(View target, TemplateNode node) {
        if (target == null || node == null) {
            return;
        }
        // The same tag and heightAuto gate as applyHeightAutoMinSize, so the two calls always act
        // on the same nodes.
        if (!"Layout".equals(node.tagName) && !"FlowLayout".equals(node.tagName)) {
            return;
        }
        boolean autoHeight = "true".equalsIgnoreCase(node.getAttr("heightAuto"));
        if (!autoHeight) {
            return;
        }
        // Zeroing both minimums means a heightAuto container without minHeight/minWidth attributes
        // ends with no minimum at all.
        target.setMinimumHeight(0);
        target.setMinimumWidth(0);
    }

    /** 每行子项数：优先显式 childWatermarkCount，次乃 100 / 首个子节点 widthPercent，缺省为 2。 */
    private int computeItemsPerRow(TemplateNode container, java.util.List<TemplateNode> children) {
        if (container == null || children == null || children.isEmpty()) {
            return 2;
        }
        // A positive childWatermarkCount wins outright, so "3" gives three items per row.
        int explicit = ViewStyler.parseInt(container.getAttr("childWatermarkCount"), -1);
        if (explicit > 0) {
            return explicit;
        }
        TemplateNode first = children.get(0);
        // Only the first child's widthPercent is read: 33 gives Math.round(3.03) = 3, 40 gives
        // Math.round(2.5) = 3, and 300 rounds to 0, so the default 2 is used.
        float widthPct = ViewStyler.parseFloat(first.getAttr("widthPercent"), -1);
        if (widthPct > 0) {
            int derived = Math.round(100f / widthPct);
            if (derived > 0) {
                return derived;
            }
        }
        return 2;
    }

    /** 按父容器的 flex 方向生成子节点的 LinearLayout.LayoutParams。 */
    public ViewGroup.LayoutParams createChildParams(Context ctx, TemplateNode parent,
                                              TemplateNode child) {
        // parent and child must be non-null; the branch follows the parent's flexDirection, not
        // the orientation of the LinearLayout that receives the params.
        boolean isRow = isRowDirection(parent.getAttr("flexDirection"));
        float grow = ViewStyler.parseFloat(child.getAttr("flexGrow"), 0f);
        // flex and flexGrow merge by taking the larger value when flex is positive, so flexGrow 1
        // with flex 2 gives grow 2.
        float flex = ViewStyler.parseFloat(child.getAttr("flex"), 0f);
        if (flex > 0f) {
            grow = Math.max(grow, flex);
        }
        float widthPct = ViewStyler.parseFloat(child.getAttr("widthPercent"), -1);
        float heightPct = ViewStyler.parseFloat(child.getAttr("heightPercent"), -1);
        float w = ViewStyler.parseFloat(child.getAttr("width"), -1);
        float h = ViewStyler.parseFloat(child.getAttr("height"), -1);
        float mw = ViewStyler.parseFloat(child.getAttr("minWidth"), -1);
        float mh = ViewStyler.parseFloat(child.getAttr("minHeight"), -1);
        // hFixedPx is the height in pixels from height, else from minHeight, else -1 for no fixed
        // height; only the row rules use it.
        int hFixedPx = h > 0 ? ViewStyler.dpToPx(ctx, h)
                : (mh > 0 ? ViewStyler.dpToPx(ctx, mh) : -1);

        if (isRow) {
            boolean heightAuto = "true".equalsIgnoreCase(child.getAttr("heightAuto"));
            if (heightAuto) {
                // heightAuto row child: height is always WRAP_CONTENT, and width comes from width,
                // else minWidth, else a weight when widthPercent or grow is positive, else
                // WRAP_CONTENT.
                float effW = w > 0 ? w : mw;
                int wPx = effW > 0 ? ViewStyler.dpToPx(ctx, effW)
                        : (widthPct > 0 ? FrameLayout.LayoutParams.MATCH_PARENT
                        : (grow > 0
                        ? android.widget.LinearLayout.LayoutParams.MATCH_PARENT
                        : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
                // The MATCH_PARENT marker becomes a 0-width weighted slot; widthPercent wins over
                // grow as the weight, with a floor of 0.01, so siblings at widthPercent 50 and 25
                // split the free width 2:1.
                if (wPx == android.widget.LinearLayout.LayoutParams.MATCH_PARENT) {
                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                            0,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                            Math.max(0.01f, widthPct > 0 ? widthPct : grow));
                    ViewStyler.applyLinearMargins(lp, ctx, child);
                    return lp;
                }
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                        wPx,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                ViewStyler.applyLinearMargins(lp, ctx, child);
                return lp;
            }
            // Without heightAuto the row rules run in order: fixed width or minWidth, then a
            // widthPercent weight, then a grow weight, then WRAP_CONTENT; resolveHeightSpec gives
            // the height each time.
            if (w > 0 || mw > 0) {
                int wPx = ViewStyler.dpToPx(ctx, w > 0 ? w : mw);
                int hPx = resolveHeightSpec(hFixedPx, heightPct);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(wPx, hPx);
                ViewStyler.applyLinearMargins(lp, ctx, child);
                return lp;
            }
            if (widthPct > 0) {
                // widthPercent works as a relative weight, not a share of 100: siblings at 30 and
                // 30 split the free width evenly.
                float weight = Math.max(0.01f, widthPct);
                int hPx = resolveHeightSpec(hFixedPx, heightPct);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(0, hPx, weight);
                ViewStyler.applyLinearMargins(lp, ctx, child);
                return lp;
            }
            if (grow > 0) {
                float weight = Math.max(0.01f, grow);
                int hPx = resolveHeightSpec(hFixedPx, heightPct);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(0, hPx, weight);
                ViewStyler.applyLinearMargins(lp, ctx, child);
                return lp;
            }
            int hPx = resolveHeightSpec(hFixedPx, heightPct);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(-2, hPx);
            ViewStyler.applyLinearMargins(lp, ctx, child);
            return lp;
        }
        // Column rules: a heightAuto child gets WRAP_CONTENT height, with width from width, else
        // minWidth, else MATCH_PARENT when widthPercent is positive.
        boolean heightAutoCol = !isRow && "true".equalsIgnoreCase(child.getAttr("heightAuto"));
        if (heightAutoCol) {
            int wPx = w > 0 ? ViewStyler.dpToPx(ctx, w)
                    : (mw > 0 ? ViewStyler.dpToPx(ctx, mw)
                    : (widthPct > 0 ? android.widget.LinearLayout.LayoutParams.MATCH_PARENT
                    : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                    wPx,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            ViewStyler.applyLinearMargins(lp, ctx, child);
            return lp;
        }
        // heightPercent, then grow, become a 0-height weighted slot at full width, so siblings at
        // heightPercent 70 and 30 split the free height 7:3.
        if (heightPct > 0) {
            float weight = Math.max(0.01f, heightPct);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
            ViewStyler.applyLinearMargins(lp, ctx, child);
            return lp;
        }
        if (grow > 0) {
            float weight = Math.max(0.01f, grow);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
            ViewStyler.applyLinearMargins(lp, ctx, child);
            return lp;
        }
        // With height or minHeight, width defaults to MATCH_PARENT; minHeight alone fixes the
        // height only for View tags, and other tags get WRAP_CONTENT (Layout/FlowLayout children
        // then get a minimum from applyChildMinHeight).
        if (h > 0 || mh > 0) {
            int wPx = w > 0 ? ViewStyler.dpToPx(ctx, w)
                    : android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
            int hPx = h > 0 ? ViewStyler.dpToPx(ctx, h)
                    : (mh > 0 && "View".equals(child.tagName) ? ViewStyler.dpToPx(ctx, mh)
                    : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(wPx, hPx);
            ViewStyler.applyLinearMargins(lp, ctx, child);
            return lp;
        }
        {
            // Fallback: in a column any positive widthPercent means full width, so widthPercent 50
            // gives MATCH_PARENT, not half.
            int wPx = w > 0 ? ViewStyler.dpToPx(ctx, w)
                    : (mw > 0 ? ViewStyler.dpToPx(ctx, mw)
                    : (widthPct > 0
                    ? android.widget.LinearLayout.LayoutParams.MATCH_PARENT
                    : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                    wPx, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            ViewStyler.applyLinearMargins(lp, ctx, child);
            return lp;
        }
    }

    /** 以 Flex alignItems 文本决定交叉轴对齐。 */
    public static Integer resolveAlignItems(String value, int orient) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Matching is trimmed and case-insensitive. On a row the cross axis is vertical, so CENTER
        // gives CENTER_VERTICAL, while in a column it gives CENTER_HORIZONTAL; any other value
        // returns null.
        String v = value.trim().toUpperCase();
        boolean row = orient == LinearLayout.HORIZONTAL;
        switch (v) {
            case "CENTER": return row ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL;
            case "FLEX_END": return row ? Gravity.BOTTOM : Gravity.END;
            case "FLEX_START": return row ? Gravity.TOP : Gravity.START;
            case "STRETCH": return row ? Gravity.FILL_VERTICAL : Gravity.FILL_HORIZONTAL;
            default: return null;
        }
    }

    /** 以 Flex justifyContent 文本决定主轴对齐。 */
    public static Integer resolveJustifyContent(String value, int orient, String flexDirection) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String v = value.trim().toUpperCase();
        // Reverse directions swap FLEX_START and FLEX_END, so ROW_REVERSE with FLEX_END gives
        // START; flexDirection is compared untrimmed here.
        boolean rowReverse = "ROW_REVERSE".equalsIgnoreCase(flexDirection);
        boolean columnReverse = "COLUMN_REVERSE".equalsIgnoreCase(flexDirection);
        if (orient == LinearLayout.HORIZONTAL) {
            switch (v) {
                case "CENTER": return Gravity.CENTER_HORIZONTAL;
                case "FLEX_END":
                    return rowReverse ? Gravity.START : Gravity.END;
                case "FLEX_START":
                    return rowReverse ? Gravity.END : Gravity.START;
                case "STRETCH": return Gravity.FILL_HORIZONTAL;
                default: return null;
            }
        }
        if (orient == LinearLayout.VERTICAL) {
            switch (v) {
                case "CENTER": return Gravity.CENTER_VERTICAL;
                case "FLEX_END":
                    return columnReverse ? Gravity.TOP : Gravity.BOTTOM;
                case "FLEX_START":
                    return columnReverse ? Gravity.BOTTOM : Gravity.TOP;
                case "STRETCH": return Gravity.FILL_VERTICAL;
                default: return null;
            }
        }
        // An orient that is neither HORIZONTAL nor VERTICAL yields null.
        return null;
    }

    /**
     * 非 heightAuto 的 Layout/FlowLayout 子节点：以 height 与 minHeight 较大者设最小高度；
     * 显式 height 时 LayoutParams 高度改为 WRAP_CONTENT。
     */
    public void applyChildMinHeight(Context ctx, TemplateNode parent, TemplateNode child,
                              View childView, ViewGroup.LayoutParams lp) {
        if (child == null || childView == null || lp == null || parent == null) {
            return;
        }
        // Only LinearLayout params qualify, and only Layout/FlowLayout children without
        // heightAuto.
        if (!(lp instanceof android.widget.LinearLayout.LayoutParams)) {
            return;
        }
        boolean isContainer = "Layout".equals(child.tagName) || "FlowLayout".equals(child.tagName);
        if (!isContainer) {
            return;
        }
        boolean heightAuto = "true".equalsIgnoreCase(child.getAttr("heightAuto"));
        if (heightAuto) {
            return;
        }
        float declaredH = ViewStyler.parseFloat(child.getAttr("height"), -1);
        float minH = ViewStyler.parseFloat(child.getAttr("minHeight"), -1);
        // The larger of height and minHeight becomes the minimum: height 40 with minHeight 60
        // gives a 60 dp minimum.
        float target = Math.max(declaredH, minH);
        if (target <= 0) {
            return;
        }
        int targetPx = ViewStyler.dpToPx(ctx, target);
        childView.setMinimumHeight(targetPx);
        // With a declared height, the fixed height from createChildParams becomes WRAP_CONTENT, so
        // the view can measure taller than declared while the minimum stops it going below;
        // minHeight alone leaves lp.height unchanged.
        if (declaredH > 0) {
            lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /** 横向容器内子节点高度：固定高度优先；heightPercent&gt;0 时 MATCH_PARENT，否则 WRAP_CONTENT。 */
    public static int resolveHeightSpec(int hFixedPx, float heightPct) {
        // A zero or negative hFixedPx, such as the -1 from createChildParams, means no fixed
        // height: (-1, 50) gives MATCH_PARENT and (120, 50) gives 120.
        if (hFixedPx > 0) {
            return hFixedPx;
        }
        if (heightPct > 0) {
            return android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
        }
        return android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
    }

}
