package app.entity;

public interface Healthy {
    boolean isDead();

    /**
     * @return drawable resource id of the icon
     */
    int getIconId();
    /**
     * Returned as float, although WorldObject stores these values as ints.
     */
    float getHealth();
    float getMaxHealth();
}
