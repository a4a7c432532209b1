/*
 * Holds the state of one file upload: access token, file path, file type, suffix, upload key,
 * client id and failure counters, plus library-only links to a token bean, an error callback and a
 * request token bean. It is a Parcelable, so writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. The callback, token bean, error callback and token fail count
 * are not parceled, so after unparceling they are null or zero. Equality and hashing both use
 * client id, upload key and id.
 */
package com.renvozo.mtuploader.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

import unnamed.UploadCallback;
import unnamed.UploadErrorCallback;

public class MtUploadBean implements Parcelable {

    /**
     * The two constructors that take a fail count set this to the file path. The callback
     * constructor leaves it null, so another bean compared against this one is never equal to it
     * until setId is called.
     */
    private String mId;
    private String mClientId;
    private String mUploadKey;
    private String mFile;
    private String mFileType;
    /**
     * Parceled, but only the constructors and setFailCount change it; nothing in this class
     * increments it.
     */
    private int mFailCount;
    private String mAccessToken;
    private String mSuffix;
    private UploadCallback mCallback;

    private MtTokenBean mTokenBean;
    private UploadErrorCallback mMtUploader;
    private MtUploadRequestTokenBean mUploadRequestTokenBean;

    /**
     * Not written to the parcel, so it reads back as 0 after the bean crosses a Parcel.
     */
    private int mGetTokenFailCount;

    public MtUploadBean() {
    }

    public MtUploadBean(String access_token, String file, String filetype, int fail_count) {
        mAccessToken = access_token;
        mFile = file;
        mFileType = filetype;
        mFailCount = fail_count;
        setId(mFile);
    }

    public MtUploadBean(String access_token, String file, int fail_count) {
        mAccessToken = access_token;
        mFile = file;
        mFailCount = fail_count;
        setId(mFile);
    }

    /**
     * Leaves the id and file type null, unlike the other value constructors.
     */
    public MtUploadBean(String access_token, String file, UploadCallback callback) {
        mFailCount = 0;
        mFile = file;
        mAccessToken = access_token;
        mCallback = callback;
    }

    /**
     * The read order must match writeToParcel exactly; a new field has to go at the same position
     * in both methods, or every later field is read into the wrong slot.
     */
    protected MtUploadBean(Parcel in) {
        mId = in.readString();
        mClientId = in.readString();
        mUploadKey = in.readString();
        mFile = in.readString();
        mFileType = in.readString();
        mFailCount = in.readInt();
        mAccessToken = in.readString();
        mSuffix = in.readString();
        // The nested bean is read with its own class loader; a null written by writeParcelable
        // reads back as null.
        mUploadRequestTokenBean = in.readParcelable(MtUploadRequestTokenBean.class.getClassLoader());
    }

    public static final Creator<MtUploadBean> CREATOR = new Creator<MtUploadBean>() {
        @Override
        public MtUploadBean createFromParcel(Parcel in) {
            return new MtUploadBean(in);
        }

        @Override
        public MtUploadBean[] newArray(int size) {
            return new MtUploadBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mClientId);
        dest.writeString(mUploadKey);
        dest.writeString(mFile);
        dest.writeString(mFileType);
        dest.writeInt(mFailCount);
        dest.writeString(mAccessToken);
        dest.writeString(mSuffix);
        dest.writeParcelable(mUploadRequestTokenBean, flags);
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public UploadCallback getCallback() {
        return mCallback;
    }

    public void setCallback(UploadCallback callback) {
        this.mCallback = callback;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String access_token) {
        this.mAccessToken = access_token;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String file) {
        this.mFile = file;
    }

    public String getFileType() {
        return mFileType;
    }

    public String getUploadKey() {
        return mUploadKey;
    }

    public void setUploadKey(String mUploadKey) {
        this.mUploadKey = mUploadKey;
    }

    public void setFileType(String file_type) {
        this.mFileType = file_type;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public void setSuffix(String mSuffix) {
        this.mSuffix = mSuffix;
    }

    public int getFailCount() {
        return mFailCount;
    }

    public void setFailCount(int fail_count) {
        this.mFailCount = fail_count;
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public MtTokenBean getTokenBean() {
        return mTokenBean;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setTokenBean(MtTokenBean mTokenBean) {
        this.mTokenBean = mTokenBean;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public UploadErrorCallback getMtUploader() {
        return mMtUploader;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setMtUploader(UploadErrorCallback mtUploader) {
        this.mMtUploader = mtUploader;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public String getClientId() {
        return mClientId;
    }

    public MtUploadRequestTokenBean getRequestTokenBean() {
        return mUploadRequestTokenBean;
    }

    public void setRequestTokenBean(MtUploadRequestTokenBean mUploadRequestTokenBean) {
        this.mUploadRequestTokenBean = mUploadRequestTokenBean;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getGetTokenFailCount() {
        return mGetTokenFailCount;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setGetTokenFailCount(int mGetTokenFailCount) {
        this.mGetTokenFailCount = mGetTokenFailCount;
    }

    /**
     * Client ids must match, and two nulls count as a match. The argument's upload key and id must
     * be non-null and equal to this bean's. Example: two distinct beans with null client id, key
     * "k" and id "a" are equal; two distinct beans whose keys are both null are not; a bean is
     * always equal to itself through the identity check.
     */
    @Deprecated
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (o instanceof MtUploadBean) {
            MtUploadBean bean = (MtUploadBean) o;
            return (bean.getClientId() != null && bean.getClientId().equals(getClientId())
                    || bean.getClientId() == null && getClientId() == null)
                    && bean.getUploadKey() != null && bean.getUploadKey().equals(mUploadKey)
                    && bean.getId() != null && bean.getId().equals(mId);
        }
        return false;
    }

    /**
     * Hashes the client id, upload key and id, the same fields equals compares; a null field
     * hashes as 0.
     */
    @Override
    public int hashCode() {
        int result = mClientId != null ? mClientId.hashCode() : 0;
        result = 31 * result + (mUploadKey != null ? mUploadKey.hashCode() : 0);
        result = 31 * result + (mId != null ? mId.hashCode() : 0);
        return result;
    }
}
