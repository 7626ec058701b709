/*
 * Mutable holder of five strings: headImageUrl, send_gift_name, gift_iv, gift_num and userName.
 * The no-argument constructor leaves every field null for filling through setters, while the
 * five-argument constructor sets them all at once. gift_num is kept as text rather than as a
 * number.
 */
package com.alletix.icouse.bean;

public class SendGiftBean {
    private String headImageUrl;
    private String send_gift_name;
    private String gift_iv;
    private String gift_num;
    private String userName;

    public SendGiftBean(){};

    /**
     * The arguments follow field declaration order, with userName last.
     */
    public SendGiftBean(String headImageUrl, String send_gift_name, String gift_iv, String gift_num,
                        String userName) {
        this.headImageUrl = headImageUrl;
        this.send_gift_name = send_gift_name;
        this.gift_iv = gift_iv;
        this.gift_num = gift_num;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getSend_gift_name() {
        return send_gift_name;
    }

    public void setSend_gift_name(String send_gift_name) {
        this.send_gift_name = send_gift_name;
    }

    public String getGift_iv() {
        return gift_iv;
    }

    public void setGift_iv(String gift_iv) {
        this.gift_iv = gift_iv;
    }

    public String getGift_num() {
        return gift_num;
    }

    public void setGift_num(String gift_num) {
        this.gift_num = gift_num;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order, each value in single quotes; a null field
        // prints as null inside the quotes.
        return "SendGiftBean{" +
                "headImageUrl='" + headImageUrl + '\'' +
                ", send_gift_name='" + send_gift_name + '\'' +
                ", gift_iv='" + gift_iv + '\'' +
                ", gift_num='" + gift_num + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
