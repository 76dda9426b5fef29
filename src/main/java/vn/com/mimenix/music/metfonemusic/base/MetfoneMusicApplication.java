/*
 * Application subclass that keeps app-wide state in static fields: the signed-in account, the
 * current time setting and its type, the main menu items, a ready flag and a media list.
 */
package vn.com.mimenix.music.metfonemusic.base;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.model.Account;
import vn.com.mimenix.music.metfonemusic.model.Time;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * Custom application
 */
public class MetfoneMusicApplication extends ApplicationBase {

    public static Account account;
    public static Time time;
    public static int timeType;
    public static ArrayList<MainMenuItem> mainMenuItems;
    public static boolean ready = false;
    public static ArrayList<MediaItem> items;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void setTime(Time mTime){
        // Types above 1 are kept; anything else, such as 0 or -1, becomes 1.
        if(mTime.timeType>1) timeType = mTime.timeType;
        else timeType = 1;
        MetfoneMusicApplication.time = mTime;
    }


    public static boolean isLoggedIn() {
        // A null account means no user is signed in.
        return account != null;
    }

    public static Account getAccount() {
        return account;
    }
}
