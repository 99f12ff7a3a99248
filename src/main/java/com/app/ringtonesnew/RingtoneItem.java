/*
 * Holds one list entry: either a ringtone with title, info text, resource string and lock state,
 * or a native-ad placeholder built from an index and a state. State maps UNLOCKED, LOCKED and
 * NATIVE_AD to 0, 1 and 2 through getValue.
 */
package com.app.ringtonesnew;

public class RingtoneItem {
    String title, info, resource, nativeAdButtonTitle;
    State state;
    int nativeAdIndexInOriginalList;

    public enum State {
        UNLOCKED(0), LOCKED(1), NATIVE_AD(2);
        private final int state;

        State(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }
    }

    public void setState(State state) {
        this.state = state;
    }

    public RingtoneItem(String title, String info, String resource, State state) {
        // One leading "0" is dropped, e.g. "07 Bells" becomes "7 Bells"; title must be non-null.
        if (title.startsWith("0"))
            this.title = title.substring(1);
        else
            this.title = title;
        this.info = info;
        this.state = state;
        this.resource = resource;
    }

    public void setNativeAdButtonTitle(String nativeAdButtonTitle) {
        this.nativeAdButtonTitle = nativeAdButtonTitle;
    }

    public String getSize() {
        // info holds the number, so "512" yields "512 KB".
        return info + " KB";
    }

    public RingtoneItem(int nativeAdIndexInOriginalList, State state) {
        this.nativeAdIndexInOriginalList = nativeAdIndexInOriginalList;
        this.state = state;
    }

    public void setNativeAdIndexInOriginalList(int nativeAdIndexInOriginalList) {
        this.nativeAdIndexInOriginalList = nativeAdIndexInOriginalList;
    }
}
