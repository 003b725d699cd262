/*
 * Gathers shared constants: string keys whose values equal their own identifiers, so every caller
 * spells a key one way, plus two int codes for right and left slides.
 */
package com.dorrobex.module.tiny.bean;

public class YJContans {
    /**
     * From here to finishCode, each constant holds exactly its own name; for example, textColor is
     * "textColor".
     */
    public static final String http = "http";
    public static final String pic = "pic";
    public static final String styles = "styles";
    public static final String component = "component";
    public static final String input = "input";
    /**
     * Changing any value here changes every lookup that uses the constant, so callers matching the
     * literal text would no longer agree.
     */
    public static final String hongbao = "hongbao";
    public static final String like = "like";
    public static final String share = "share";
    public static final String comment = "comment";
    public static final String x = "x";
    public static final String y = "y";
    public static final String w = "w";
    public static final String h = "h";
    /**
     * pic1 is a separate key from pic, and the two are not interchangeable.
     */
    public static final String pic1 = "pic1";
    public static final String text = "text";
    public static final String textColor = "textColor";
    public static final String textSize = "textSize";
    public static final String backgroundColor = "backgroundColor";
    public static final String isFront = "isFront";
    public static final String alignment = "alignment";
    public static final String fontName = "fontName";
    public static final String widget = "widget";
    public static final String avatar = "avatar";
    public static final String type = "type";
    public static final String code = "code";
    public static final String focus = "focus";
    public static final String userName = "userName";
    public static final String hidden = "hidden";
    public static final String radius = "radius";
    public static final String border = "border";
    public static final String borderColor = "borderColor";
    public static final String music = "music";
    public static final String likeNum = "likeNum";
    public static final String commentNum = "commentNum";
    public static final String shareNum = "shareNum";
    public static final String userInfo = "userInfo";
    public static final String musicIcon = "musicIcon";
    public static final String musicName = "musicName";
    /**
     * processColor holds the spelling written here, and that exact text is what any matching code
     * must use.
     */
    public static final String processColor = "processColor";
    public static final String rect = "rect";
    public static final String isLike = "isLike";
    public static final String isFocus = "isFocus";
    public static final String scroll = "scroll";
    public static final String alpha = "alpha";
    public static final String time = "time";
    public static final String vid = "vid";
    public static final String title = "title";
    public static final String finishCode = "finishCode";
    /**
     * The slide codes are ints rather than keys, 12 for right and 13 for left; they differ, so a
     * receiver can tell the directions apart.
     */
    public static final int SLIDE_RIGHT = 12;
    public static final int SLIDE_LEFT = 13;
}
