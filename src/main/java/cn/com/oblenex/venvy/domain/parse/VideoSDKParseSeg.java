/*
 * Holds, for one parsed result, a separate list of VideoSDKParseSDItem entries in each of
 * thirty-six named slots, alongside twenty-six private label strings. Each slot has its own getter
 * and setter that only store and return the reference. Nothing merges, orders or falls back
 * between slots, so a caller picks the slot it wants and must treat a null one as absent.
 * Instances are serializable, which also requires the item type and each list implementation to be
 * serializable.
 */
package cn.com.oblenex.venvy.domain.parse;

import java.io.Serializable;
import java.util.List;

/**
 * No equals or hashCode is defined, so Object's identity equals applies, and two instances with
 * equal list contents are still unequal.
 */
public class VideoSDKParseSeg implements Serializable {
    /**
     * This is the same value as in the other two serializable records; the identifier is checked
     * per class, so sharing it causes no clash.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    /**
     * Label text is kept exactly as spelled, including Orignal and the mixed m3u8/MP4 casing.
     * String.equals is case-sensitive, so "Mobile-m3u8-HD" will not match "Mobile-M3U8-HD".
     */
    private static final String FIELD_SUPER_HD = "SuperHD";
    private static final String FIELD_M3U8_SUPER_HD = "Mobile-m3u8-SuperHD";
    private static final String FIELD_HD = "HD";
    private static final String FIELD_M3U8_HD = "Mobile-m3u8-HD";
    private static final String FIELD_SD = "SD";
    private static final String FIELD_M3U8_SD = "Mobile-m3u8-SD";
    private static final String FIELD_MP4_SD = "Mobile-MP4-SD";
    private static final String FIELD_M3U8__ORIGNAL = "Mobile-m3u8-Orignal";
    private static final String FIELE_ORIGNAL = "Orignal";
    private static final String FIELD_M3U8_1080P = "Mobile-m3u8-1080P";
    private static final String FIELD_720P = "720P";
    private static final String FIELD_M3U8_720P = "Mobile-m3u8-720P";
    private static final String FIELD_1080P = "1080P";
    /**
     * These four labels lack the Mobile- prefix that FIELD_M3U8_SD and FIELD_M3U8_HD carry, so
     * "m3u8-SD" and "Mobile-m3u8-SD" are distinct strings.
     */
    private static final String FIELD_M3U8_LETV_SD = "m3u8-SD";
    private static final String FIELD_M3U8_MP4_LETV_HD = "m3u8-MP4-HD";
    private static final String FIELD_M3U8_SUPER_LETV_HD = "m3u8-SuperHD";
    private static final String FIELD_M3U8_LETV_HD = "m3u8-HD";
    /**
     * The names of these three say M3U8, but their values are Mobile-MP4-... labels; go by the
     * value, e.g. FIELD_M3U8_TV_HD holds "Mobile-MP4-HD".
     */
    private static final String FIELD_M3U8_TV_SUPER_HD = "Mobile-MP4-SuperHD";
    private static final String FIELD_M3U8_TV_HD = "Mobile-MP4-HD";
    private static final String FIELD_M3U8_TV_MP4_1080P = "Mobile-MP4-1080P";
    private static final String FIELD_BLUE = "BLUE";
    private static final String FIELD_FLUENCY="Fluency";
    private static final String FIELD_3GP_HD = "3GP-HD";
    private static final String FIELD_M3U8_MP4_HD = "Mobile-m3u8-MP4-HD";
    private static final String FIELD_SPEED = "Speed";

    private static final String FIELD_MP4_HD = "MP4-HD";

    /**
     * Every list starts null and stays null until its setter runs, so each getter on a fresh
     * instance returns null rather than an empty list, and callers must check before iterating.
     */
    private List<VideoSDKParseSDItem> m1080P;
    private List<VideoSDKParseSDItem> m3GpHD;
    private List<VideoSDKParseSDItem> m720P;
    private List<VideoSDKParseSDItem> mHD;
    private List<VideoSDKParseSDItem> mLetvM3u8HD;
    private List<VideoSDKParseSDItem> mLetvM3u8Mp4HD;
    private List<VideoSDKParseSDItem> mLetvM3u8SD;
    private List<VideoSDKParseSDItem> mLetvM3u8SuperHD;
    private List<VideoSDKParseSDItem> mMP4SD;
    private List<VideoSDKParseSDItem> mMobileM3u8;
    private List<VideoSDKParseSDItem> mMobileM3u8720P;
    private List<VideoSDKParseSDItem> mMobileM3u8HD;
    private List<VideoSDKParseSDItem> mMobileM3u8Mp4HD;
    private List<VideoSDKParseSDItem> mMobileM3u8Orignal;
    private List<VideoSDKParseSDItem> mMobileM3u8SD;
    private List<VideoSDKParseSDItem> mMobileM3u8SuperHD;
    private List<VideoSDKParseSDItem> mMp4HD;
    private List<VideoSDKParseSDItem> mOrignal;
    private List<VideoSDKParseSDItem> mSD;
    private List<VideoSDKParseSDItem> mSuperHD;
    private List<VideoSDKParseSDItem> mTvM3u8HD;
    private List<VideoSDKParseSDItem> mTvM3u8MP41080p;
    private List<VideoSDKParseSDItem> mTvM3u8SuperHD;
    private List<VideoSDKParseSDItem> mSpeede;
    private List<VideoSDKParseSDItem> mBlue;
    private List<VideoSDKParseSDItem> mFluency;
    /**
     * The FLV slots vary in casing: mFLVHD, mFLVSD and mFLVSuperHD use FLV while mFlv1080P and
     * mFlv720P use Flv. mMobilem3u8FLV1080P and mMobilem3u8FLV720P spell m3u8 in lowercase, while
     * the HD, SD and SuperHD mobile FLV fields use M3u8.
     */
    private List<VideoSDKParseSDItem> mFLVHD;
    private List<VideoSDKParseSDItem> mFLVSD;
    private List<VideoSDKParseSDItem> mFLVSuperHD;
    private List<VideoSDKParseSDItem> mMobileM3u8FLVHD;
    private List<VideoSDKParseSDItem> mMobilem3u8FLV1080P;
    private List<VideoSDKParseSDItem> mMobileM3u8FLVSD;
    private List<VideoSDKParseSDItem> mMobileM3u8FLVSuperHD;
    private List<VideoSDKParseSDItem> mMobilem3u8FLV720P;
    private List<VideoSDKParseSDItem> mFlv1080P;
    private List<VideoSDKParseSDItem> mFlv720P;


    /**
     * Under JavaBeans naming, java.beans.Introspector decapitalizes the part after get: "M1080P"
     * has a digit as its second character, so the property becomes m1080P and matches the field;
     * likewise getM3GpHD gives m3GpHD.
     */
    public List<VideoSDKParseSDItem> getM1080P() {
        return m1080P;
    }

    public List<VideoSDKParseSDItem> getM3GpHD() {
        return m3GpHD;
    }

    public List<VideoSDKParseSDItem> getM720P() {
        return m720P;
    }


    /**
     * The lowercase m right after get needs no decapitalizing, so getmSuperHD yields property
     * mSuperHD, matching the field; the same holds for each getm... accessor that spells its field
     * exactly.
     */
    public List<VideoSDKParseSDItem> getmSuperHD() {
        return mSuperHD;
    }


    public List<VideoSDKParseSDItem> getmHD() {
        return mHD;
    }


    public List<VideoSDKParseSDItem> getmSD() {
        return mSD;
    }


    public List<VideoSDKParseSDItem> getmOrignal() {
        return mOrignal;
    }


    /**
     * Each getter returns the list object it holds, not a copy, so adding to or clearing the
     * returned list changes this instance too.
     */
    public List<VideoSDKParseSDItem> getmMobileM3u8() {
        return mMobileM3u8;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8SD() {
        return mMobileM3u8SD;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8Orignal() {
        return mMobileM3u8Orignal;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8SuperHD() {
        return mMobileM3u8SuperHD;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8HD() {
        return mMobileM3u8HD;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8Mp4HD() {
        return mMobileM3u8Mp4HD;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8720P() {
        return mMobileM3u8720P;
    }


    public List<VideoSDKParseSDItem> getmLetvM3u8SD() {
        return mLetvM3u8SD;
    }


    public List<VideoSDKParseSDItem> getmLetvM3u8Mp4HD() {
        return mLetvM3u8Mp4HD;
    }


    public List<VideoSDKParseSDItem> getmLetvM3u8SuperHD() {
        return mLetvM3u8SuperHD;
    }


    public List<VideoSDKParseSDItem> getmLetvM3u8HD() {
        return mLetvM3u8HD;
    }


    public List<VideoSDKParseSDItem> getmTvM3u8SuperHD() {
        return mTvM3u8SuperHD;
    }


    public List<VideoSDKParseSDItem> getmTvM3u8HD() {
        return mTvM3u8HD;
    }


    /**
     * This name ends in lowercase p, unlike 1080P elsewhere, so the property and any lookup by
     * name must use mTvM3u8MP41080p exactly.
     */
    public List<VideoSDKParseSDItem> getmTvM3u8MP41080p() {
        return mTvM3u8MP41080p;
    }


    /**
     * Casing differs between these two: getmMp4HD maps to property mMp4HD, while getmMP4SD maps to
     * mMP4SD.
     */
    public List<VideoSDKParseSDItem> getmMp4HD() {
        return mMp4HD;
    }


    public List<VideoSDKParseSDItem> getmMP4SD() {
        return mMP4SD;
    }


    public List<VideoSDKParseSDItem> getmSpeede() {
        return mSpeede;
    }


    public List<VideoSDKParseSDItem> getmBlue() {
        return mBlue;
    }
    public List<VideoSDKParseSDItem> getmFluency() {
        return mFluency;
    }


    public List<VideoSDKParseSDItem> getmFLVHD() {
        return mFLVHD;
    }


    public List<VideoSDKParseSDItem> getmFLVSD() {
        return mFLVSD;
    }


    public List<VideoSDKParseSDItem> getmFLVSuperHD() {
        return mFLVSuperHD;
    }


    /**
     * The accessor spells m3u8 in lowercase while the field is mMobileM3u8FLVHD, so its bean
     * property is mMobilem3u8FLVHD; matching by field name and by property name give different
     * keys here.
     */
    public List<VideoSDKParseSDItem> getmMobilem3u8FLVHD() {
        return mMobileM3u8FLVHD;
    }


    public List<VideoSDKParseSDItem> getmMobilem3u8FLV1080P() {
        return mMobilem3u8FLV1080P;
    }


    /**
     * Unlike getmMobilem3u8FLVHD above, this accessor and the SuperHD one spell M3u8 with a
     * capital, matching their fields.
     */
    public List<VideoSDKParseSDItem> getmMobileM3u8FLVSD() {
        return mMobileM3u8FLVSD;
    }


    public List<VideoSDKParseSDItem> getmMobileM3u8FLVSuperHD() {
        return mMobileM3u8FLVSuperHD;
    }


    public List<VideoSDKParseSDItem> getmMobilem3u8FLV720P() {
        return mMobilem3u8FLV720P;
    }


    public List<VideoSDKParseSDItem> getmFlv1080P() {
        return mFlv1080P;
    }


    public List<VideoSDKParseSDItem> getmFlv720P() {
        return mFlv720P;
    }


    /**
     * Setters assign the argument directly, keeping the caller's list and its order; passing null
     * clears the slot, and later getters then return null.
     */
    public void setM1080P(List<VideoSDKParseSDItem> m1080P) {
        this.m1080P = m1080P;
    }

    public void setM3GpHD(List<VideoSDKParseSDItem> m3GpHD) {
        this.m3GpHD = m3GpHD;
    }

    public void setM720P(List<VideoSDKParseSDItem> m720P) {
        this.m720P = m720P;
    }

    /**
     * Nothing checks for the same list object being set into two slots; if one list is shared, a
     * change made through either getter shows in both.
     */
    public void setmSuperHD(List<VideoSDKParseSDItem> mSuperHD) {
        this.mSuperHD = mSuperHD;
    }


    public void setmHD(List<VideoSDKParseSDItem> mHD) {
        this.mHD = mHD;
    }


    public void setmSD(List<VideoSDKParseSDItem> mSD) {
        this.mSD = mSD;
    }


    public void setmOrignal(List<VideoSDKParseSDItem> mOrignal) {
        this.mOrignal = mOrignal;
    }


    public void setmMobileM3u8(List<VideoSDKParseSDItem> mMobileM3u8) {
        this.mMobileM3u8 = mMobileM3u8;
    }


    public void setmMobileM3u8SD(List<VideoSDKParseSDItem> mMobileM3u8SD) {
        this.mMobileM3u8SD = mMobileM3u8SD;
    }


    public void setmMobileM3u8Orignal(List<VideoSDKParseSDItem> mMobileM3u8Orignal) {
        this.mMobileM3u8Orignal = mMobileM3u8Orignal;
    }


    public void setmMobileM3u8SuperHD(List<VideoSDKParseSDItem> mMobileM3u8SuperHD) {
        this.mMobileM3u8SuperHD = mMobileM3u8SuperHD;
    }


    public void setmMobileM3u8HD(List<VideoSDKParseSDItem> mMobileM3u8HD) {
        this.mMobileM3u8HD = mMobileM3u8HD;
    }


    public void setmMobileM3u8Mp4HD(List<VideoSDKParseSDItem> mMobileM3u8Mp4HD) {
        this.mMobileM3u8Mp4HD = mMobileM3u8Mp4HD;
    }


    public void setmMobileM3u8720P(List<VideoSDKParseSDItem> mMobileM3u8720P) {
        this.mMobileM3u8720P = mMobileM3u8720P;
    }


    /**
     * Setting one slot leaves all other slots untouched, so fields can be filled in any order, and
     * only some of them.
     */
    public void setmLetvM3u8SD(List<VideoSDKParseSDItem> mLetvM3u8SD) {
        this.mLetvM3u8SD = mLetvM3u8SD;
    }


    public void setmLetvM3u8Mp4HD(List<VideoSDKParseSDItem> mLetvM3u8Mp4HD) {
        this.mLetvM3u8Mp4HD = mLetvM3u8Mp4HD;
    }


    public void setmLetvM3u8SuperHD(List<VideoSDKParseSDItem> mLetvM3u8SuperHD) {
        this.mLetvM3u8SuperHD = mLetvM3u8SuperHD;
    }


    public void setmLetvM3u8HD(List<VideoSDKParseSDItem> mLetvM3u8HD) {
        this.mLetvM3u8HD = mLetvM3u8HD;
    }


    public void setmTvM3u8SuperHD(List<VideoSDKParseSDItem> mTvM3u8SuperHD) {
        this.mTvM3u8SuperHD = mTvM3u8SuperHD;
    }


    public void setmTvM3u8HD(List<VideoSDKParseSDItem> mTvM3u8HD) {
        this.mTvM3u8HD = mTvM3u8HD;
    }


    public void setmTvM3u8MP41080p(List<VideoSDKParseSDItem> mTvM3u8MP41080p) {
        this.mTvM3u8MP41080p = mTvM3u8MP41080p;
    }


    public void setmMp4HD(List<VideoSDKParseSDItem> mMp4HD) {
        this.mMp4HD = mMp4HD;
    }


    public void setmMP4SD(List<VideoSDKParseSDItem> mMP4SD) {
        this.mMP4SD = mMP4SD;
    }


    public void setmSpeede(List<VideoSDKParseSDItem> mSpeede) {
        this.mSpeede = mSpeede;
    }


    public void setmBlue(List<VideoSDKParseSDItem> mBlue) {
        this.mBlue = mBlue;
    }
    public void setmFluency(List<VideoSDKParseSDItem> mFluency) {
        this.mFluency = mFluency;
    }


    public void setmFLVHD(List<VideoSDKParseSDItem> mFLVHD) {
        this.mFLVHD = mFLVHD;
    }


    public void setmFLVSD(List<VideoSDKParseSDItem> mFLVSD) {
        this.mFLVSD = mFLVSD;
    }


    public void setmFLVSuperHD(List<VideoSDKParseSDItem> mFLVSuperHD) {
        this.mFLVSuperHD = mFLVSuperHD;
    }


    /**
     * This takes a parameter named mMobileM3u8FLVHD and writes that field, so it is the setter
     * counterpart of getmMobilem3u8FLVHD despite the difference in case.
     */
    public void setmMobilem3u8FLVHD(List<VideoSDKParseSDItem> mMobileM3u8FLVHD) {
        this.mMobileM3u8FLVHD = mMobileM3u8FLVHD;
    }


    public void setmMobilem3u8FLV1080P(List<VideoSDKParseSDItem> mMobilem3u8FLV1080P) {
        this.mMobilem3u8FLV1080P = mMobilem3u8FLV1080P;
    }


    public void setmMobileM3u8FLVSD(List<VideoSDKParseSDItem> mMobileM3u8FLVSD) {
        this.mMobileM3u8FLVSD = mMobileM3u8FLVSD;
    }


    public void setmMobileM3u8FLVSuperHD(List<VideoSDKParseSDItem> mMobileM3u8FLVSuperHD) {
        this.mMobileM3u8FLVSuperHD = mMobileM3u8FLVSuperHD;
    }


    public void setmMobilem3u8FLV720P(List<VideoSDKParseSDItem> mMobilem3u8FLV720P) {
        this.mMobilem3u8FLV720P = mMobilem3u8FLV720P;
    }


    public void setmFlv1080P(List<VideoSDKParseSDItem> mFlv1080P) {
        this.mFlv1080P = mFlv1080P;
    }


    public void setmFlv720P(List<VideoSDKParseSDItem> mFlv720P) {
        this.mFlv720P = mFlv720P;
    }


}
