/*
 * Holds one gift's fields as strings, filled through setters. type and the middle and large
 * pictures have setters but no getters, so they are read back only through toString.
 */
package com.alletix.icouse.bean;

/**
 * One gift from the server's gift list. A price of zero makes it a free gift.
 */
public class GiftBean {
    private String id;
    /**
     * Kept as text. L3PlayFragment parses it with Double.parseDouble, so a non-numeric price
     * throws NumberFormatException there, and any value equal to 0, such as "0.00", makes the gift
     * free.
     */
    private String price;
    private String priceId;
    private String title;
    private String type;
    private String smallPicture;
    private String middlePicture;
    private String largePicture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public void setMiddlePicture(String middlePicture) {
        this.middlePicture = middlePicture;
    }

    public void setLargePicture(String largePicture) {
        this.largePicture = largePicture;
    }

    @Override
    public String toString() {
        // Lists all eight fields, printing null ones as "null". L3PlayFragment logs the parsed
        // gift list through it.
        return "GiftBean{" +
                "id='" + id + '\'' +
                ", price='" + price + '\'' +
                ", priceId='" + priceId + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", smallPicture='" + smallPicture + '\'' +
                ", middlePicture='" + middlePicture + '\'' +
                ", largePicture='" + largePicture + '\'' +
                '}';
    }
}
