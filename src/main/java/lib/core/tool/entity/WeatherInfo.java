package lib.core.tool.entity;

/** A weather format to choose, as its text. */
public class WeatherInfo {
    /**
     * One weather format, offered as a choice.
     */
    public String text;
}
