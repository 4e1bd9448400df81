/*
 * Holds one resource id as a static final int constant.
 */
package resources;

public final class ResourceIds {
    public static final int resourceId = 2131689515;
}
