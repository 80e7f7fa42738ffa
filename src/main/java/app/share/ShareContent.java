/*
 * Plain holder for a share's title and content text.
 */
package app.share;

/**
 * 分享对象
 */
public class ShareContent {

    public String title;
    public String content;
}
