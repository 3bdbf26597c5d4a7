/*
 * Holds one ad-network configuration read from a child of the Firebase "AdNetwork" node: SDK and
 * ad unit identifiers for the Google ads library and for the com.facebook.ads library, plus a flag
 * choosing between them. SecondActivity fills it with DataSnapshot.getValue(Model.class), which
 * builds it through the implicit no-argument constructor and the matching getter and setter pairs,
 * and then copies out the IDs it needs.
 */
package com.qualetia.objectivephysics;

public class Model {

    String GnativeID;
    String GbannerID;
    String GsdkID;
    String GfsID;

    String FbsdkID;
    String FbbannerID;
    String FbfsID;
    String FbnativeID;

    /**
     * Kept as a String, not a boolean: SecondActivity builds the Google banner only when this is
     * exactly "true", and null or any other text selects the com.facebook.ads banner.
     */
    String isGAds;

    public String getGnativeID() {
        return GnativeID;
    }

    public void setGnativeID(String gnativeID) {
        GnativeID = gnativeID;
    }

    public String getGsdkID() {
        return GsdkID;
    }

    public void setGsdkID(String gsdkID) {
        GsdkID = gsdkID;
    }

    public String getGbannerID() {
        return GbannerID;
    }

    public void setGbannerID(String gbannerID) {
        GbannerID = gbannerID;
    }

    public String getGfsID() {
        return GfsID;
    }

    public void setGfsID(String gfsID) {
        GfsID = gfsID;
    }

    public String getFbsdkID() {
        return FbsdkID;
    }

    public void setFbsdkID(String fbsdkID) {
        FbsdkID = fbsdkID;
    }

    public String getFbbannerID() {
        return FbbannerID;
    }

    public void setFbbannerID(String fbbannerID) {
        FbbannerID = fbbannerID;
    }

    public String getFbfsID() {
        return FbfsID;
    }

    public void setFbfsID(String fbfsID) {
        FbfsID = fbfsID;
    }

    public String getFbnativeID() {
        return FbnativeID;
    }

    public void setFbnativeID(String fbnativeID) {
        FbnativeID = fbnativeID;
    }

    public String getIsGAds() {
        return isGAds;
    }

    public void setIsGAds(String isGAds) {
        this.isGAds = isGAds;
    }
}
