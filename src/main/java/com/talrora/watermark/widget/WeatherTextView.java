/*
 * Renders weather data as text on a text view, substituting a format pattern's letter tokens with
 * fields of a weather object. Template binding reads the node's text or content, format and tag
 * attributes, and stores the format in weatherFormat before any text is produced, since both
 * binding paths format with it. JSON content is parsed into a weather object. With no usable
 * content, the application-wide weather object is used instead. The companion's format method
 * walks the pattern, copies single-quoted runs verbatim and turns any other character that matches
 * a token into the matching field value.
 */
package com.talrora.watermark.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.bean.WeatherBean;
import app.image.watermark.JsonUtils;
import com.talrora.watermark.template.TemplateNode;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 天气 view
 */
public final class WeatherTextView extends AppCompatTextView {

    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Pattern last set by bindFromTemplateNode; until then it is null and format returns an empty
     * string, so bind shows "--".
     */
    @Nullable
    private String weatherFormat;

    @JvmOverloads
    public WeatherTextView(@NotNull Context context) {
        this(context, null);
    }

    @JvmOverloads
    public WeatherTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors reach this one with null attributes and a zero
     * default style attribute.
     */
    @JvmOverloads
    public WeatherTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If the parse gives null, format returns an empty string and the "--" placeholder is shown.
     */
    public void bind(@Nullable String content) {
        final WeatherBean data = JsonUtils.getInstance().fromJson(content, WeatherBean.class);
        final String text = Companion.format(weatherFormat, data);
        setText(TextUtils.isEmpty(text) ? "--" : text);
    }

    public void bindFromTemplateNode(@Nullable TemplateNode node) {
        if (node == null) {
            return;
        }

        // 获取天气数据
        final String text;
        // A non-empty "text" attribute wins over "content".
        final String attr = node.getAttr("text");
        if (TextUtils.isEmpty(attr)) {
            text = node.getAttr("content");
        } else {
            text = attr;
        }

        // 格式
        weatherFormat = node.getAttr("format");
        if (weatherFormat == null || weatherFormat.length() == 0) {
            weatherFormat = "";
        }

        // Content that is empty or just repeats the format string carries no weather data, so the
        // shared application weather object is formatted instead.
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, weatherFormat)) {
            final String t = Companion.format(weatherFormat, BaseApplication.Companion.getWeatherBean());
            setText(TextUtils.isEmpty(t) ? "--" : t);
        } else {
            bind(text);
        }

        String tag = node.getAttr("tag");
        // An empty tag leaves any existing view tag in place.
        if (!TextUtils.isEmpty(tag)) {
            setTag(tag);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        private String nullToEmpty(String s) {
            return s == null ? "" : s;
        }

        /**
         * Returns null when start is at or past the end. Otherwise the remaining text is tested
         * first against two fixed prefixes, then its first character alone: D, T, W, w, H, U, p,
         * A, d or P gives a one-character token, and any other character gives null so format
         * copies it as is.
         */
        private String matchToken(String s, int start) {
            final int length = s.length();
            if (start >= length) {
                return null;
            }
            final String substring = s.substring(start);
            final int endIndex;
            if (substring.startsWith("")) {
                return "";
            } else if (substring.startsWith("")) {
                return "";
            } else {
                char c = substring.charAt(0);
                if (c == 'D' || c == 'T') {
                    endIndex = 1;
                } else if (c == 'W' || c == 'w') {
                    endIndex = 1;
                } else if (c == 'H' || c == 'U') {
                    endIndex = 1;
                } else if (c == 'p' || c == 'A') {
                    endIndex = 1;
                } else if (c == 'd' || c == 'P') {
                    endIndex = 1;
                } else {
                    endIndex = 0;
                }

            }
            if (endIndex != 0) {
                return substring.substring(0, endIndex);
            }
            return null;
        }

        /**
         * The hash switch narrows the candidates and the equals call confirms the exact token. A
         * matched field that is null becomes an empty string, and a token with no case also yields
         * an empty string, so the result is never null.
         */
        private String replaceToken(String token, WeatherBean data) {
            switch (token.hashCode()) {
                case 65:
                    if (token.equals("")) return nullToEmpty(data.city);
                    break;
                case 100:
                    if (token.equals("")) return nullToEmpty(data.district);
                    break;
                case 68:
                    if (token.equals("")) return nullToEmpty(data.weather);
                    break;
                case 87:
                    if (token.equals("")) return nullToEmpty(data.windPower);
                    break;
                case 119:
                    if (token.equals("")) return nullToEmpty(data.windDirection);
                    break;
                case 72:
                    if (token.equals("")) return nullToEmpty(data.heatIndex);
                    break;
                case 2715:
                    if (token.equals("")) return nullToEmpty(data.feelsLike);
                    break;
                case 85:
                    if (token.equals("")) return nullToEmpty(data.updateTime);
                    break;
                case 112:
                    if (token.equals("")) return nullToEmpty(data.humidity);
                    break;
                case 3107:
                    if (token.equals("")) return nullToEmpty(data.uvIndex);
                    break;
                case 84:
                    if (token.equals("")) return nullToEmpty(data.temperature);
                    break;
                case 80:
                    if (token.equals("")) return nullToEmpty(data.pressure);
                    break;
            }
            return "";
        }

        @JvmStatic
        @NotNull
        public final String format(@Nullable String pattern, @Nullable WeatherBean data) {
            // A null weather object or an empty pattern gives an empty string, not null.
            if (data == null || TextUtils.isEmpty(pattern)) return "";

            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                // Quotes are consumed, not emitted: for the pattern 'abc' the inner loop appends
                // a, b and c, stops on the closing quote, and the outer i++ moves past it, giving
                // abc. An unclosed quote copies the rest of the pattern.
                if (c == '\'') {
                    // 单引号内的内容原样输出
                    for (i = i + 1; i < pattern.length() && pattern.charAt(i) != '\''; i++) {
                        sb.append(pattern.charAt(i));
                    }
                    if (i >= pattern.length() || pattern.charAt(i) != '\'') {
                        continue;
                    }
                } else {
                    final String token = matchToken(pattern, i);
                    if (token != null) {
                        sb.append(replaceToken(token, data));
                        // Minus one because the loop's own i++ then lands on the first character
                        // after the token.
                        i += token.length() - 1;
                        continue;
                    } else {
                        sb.append(c);
                    }
                }
            }
            return sb.toString();
        }
    }

}
