/*
 * Static logging entry points whose bodies are empty, so every call does nothing and none of them
 * reads TAG or DEBUG.
 */
package app.image.watermark;

public class Logger {

    public static final String TAG = "LoggerUtilsR";

    /**
     * 是否启用调试：release 版本请将 DEBUG 设置为 false
     */
    private final static boolean DEBUG = false;

    /**
     * 带 TAG 的日志（当前为空实现）
     */
    public static void logWithTag(String tag, Object str, Throwable t) {
    }

    /**
     * 在默认 TAG 下记录日志（当前为空实现）
     */
    public static void log(Object tag, Throwable str) {
    }

    /**
     * 打印一条文本（当前为空实现）
     */
    public static void debug(Object str) {
    }


    public static void error(Object...msg){

    }


    /**
     * Appends each argument followed by a comma, so (1, null) yields "1,null,".
     */
    private static String joinArgs(Object... args) {
        StringBuffer ts = new StringBuffer();
        for (Object obj : args) {
            ts.append(obj).append(",");
        }
        return ts.toString();
    }

}
