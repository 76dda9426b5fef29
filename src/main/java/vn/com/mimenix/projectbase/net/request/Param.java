/*
 * Name and value pair, built with of, that RequestManager.toParams gathers into an ordered map.
 */
package vn.com.mimenix.projectbase.net.request;

public class Param {
    public String name;
    public String value;

    public static Param of(String name, String value) {
        Param p = new Param();
        p.name = name;
        p.value = value;
        return p;
    }
}
