/*
 * Album category with an id and a name; toString returns the name, so the object shows as its name
 * wherever it is converted to a string.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class AlbumCategory {
    public int id;//-1表示全部相册
    public String name;//category名

    @Override
    public String toString(){
        return this.name;
    }
}
