package com.gallalia.gk.model.personalcenter;

/**
 * One bag_list entry of the game bag. type 3 is a scratch card, 4 an item that sends speaker
 * messages.
 */
public class GameItemInfo {
    private String function;
    private String num;
    private String expired;
    private String name;
    private String icon;
    private int type;

    public GameItemInfo(String function, String num, String expired, String name, String icon, int type) {
        this.function = function;
        this.num = num;
        this.expired = expired;
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getFunction() {
        return function;
    }

    public String getNum() {
        return num;
    }

    public String getExpired() {
        return expired;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }
}
