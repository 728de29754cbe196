/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleParams, settings
 * that the app keeps and reads back.
 */
package cn.hzw.doodle;

public class DoodleParams {

    public String mImagePath;
    public String mSavePath;
    public boolean mSavePathIsDir;
    public boolean mIsFullScreen;
    public boolean mIsDrawableOutside;
}
