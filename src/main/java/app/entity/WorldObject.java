/*
 * Base for world objects with integer health. The constructor sets health and maxHealth from zoom,
 * takeDamage lowers health and runs onDeath and then remove once health reaches 0, and setHealth
 * and afterLoad keep health at or below maxHealth. Health and maxHealth are added to the
 * serialized text and exposed as floats through Healthy.
 */
package app.entity;

import app.engine.Actor;

public abstract class WorldObject extends Actor implements Healthy {
    protected int maxHealth;
    protected int health;
    public WorldObject(int zoom, float x, float y, int resourceId) {
        super(resourceId);
        this.setPosX(x);
        this.setPosY(y);
        this.zoom = zoom;
        // Health is eight times the zoom. For example, zoom 300 gives 2400.
        this.maxHealth = health = (int)(8.0F * zoom);
    }
    public String serialize() {
        return super.serialize() + ";" + this.health + ";" + this.maxHealth;
    }

    /** @noinspection EmptyMethod*/
    @Override
    public void onInit() {

    }

    public float getHealth() {
        return this.health;
    }
    public float getMaxHealth() {
        return this.maxHealth;
    }
    public boolean isDead() {
        return this.health <= 0;
    }
    public void syncCamera() {
        // The float cast keeps the fraction from being truncated. For example, 5 of 10 shows 0.5
        // rather than 0.
        game.hud.setProgress((float) health / maxHealth);
        game.hud.color = game.defaultColor;
        super.syncCamera();
    }
    public int currentHealth() {
        return this.health;
    }
    public boolean isFullHealth() {
        return this.getMaxHealth() == this.getHealth();
    }
    /**
     * Returns the health actually removed. Example: with health 10, damage 25 sets health to 0, runs
     * the death handling and returns 10.
     */
    public int takeDamage(int damage) {
        int current = this.health;
        // A target with no health left still runs onDeath and remove, and reports 0 removed.
        if (current <= 0) {
            this.onDeath();
            this.remove();
            return 0;
        } else if(damage> current){
            this.health  = 0;
            this.onDeath();
            this.remove();
            return current;
        } else {
           // Damage exactly equal to health lands here and reaches 0. For example, health 10 and
           // damage 10 return 10.
           this.health-= damage;
            if (health <= 0) {
                this.onDeath();
                this.remove();
            }
            return damage;
        }

    }

    public void afterLoad() {
        // Caps health at maxHealth after loading.
        if (this.health > this.maxHealth) {
            this.health =  this.maxHealth;
        }
    }
    public abstract void onDeath();

    public void setMaxHealth(int maxHealth) {
        this.maxHealth = maxHealth;
    }

    public void setHealth(int health) {
        if (health > this.maxHealth) {
            this.health = this.maxHealth;
        } else {
            this.health = health;
        }
    }
}
