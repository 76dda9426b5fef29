package vn.com.mimenix.projectbase.homescreen;

public abstract class HomeScreenItem {


}
