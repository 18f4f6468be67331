/*
 * Describes one class lesson: its class, date, time, room and text, the teachers in emp_list, and
 * its files split into image, video, audio and attachment lists of ClassLesnFile.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class ClassLesnContent {

    public String class_no;
    public String class_name;
    public String lesn_date;
    public String lesn_time;
    public String lesn_content;
    public String room_name;
    public List<ClassLesnTeacher> emp_list;
    public List<ClassLesnFile> img_list;
    public List<ClassLesnFile> video_list;
    public List<ClassLesnFile> audio_list;
    public List<ClassLesnFile> attach_list;
}
