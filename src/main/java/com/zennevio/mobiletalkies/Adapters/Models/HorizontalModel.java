/*
 * Holds one image code, the key used to look up poster URLs.
 */
package com.zennevio.mobiletalkies.Adapters.Models;

public class HorizontalModel {
    String ImgCode;
    public String getImgCode() {
        return ImgCode;
    }

    public void setImgCode(String ImgCode) {
        this.ImgCode = ImgCode;
    }
}
