/*
 * A final class with no members whose private constructor blocks instantiation.
 */
package app.image.watermark;

public final class StaticHelper {
    private StaticHelper() {
    }


}
