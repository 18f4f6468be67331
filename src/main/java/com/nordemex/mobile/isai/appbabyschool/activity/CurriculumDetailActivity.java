/*
 * Shows the details of one class lesson. onCreate inflates the layout, caches the views and then
 * routes the launch intent through onNewIntent. onNewIntent reads the school, user, class and
 * lesson ids into fields and calls loadData. loadData fetches the lesson content off the main
 * thread and fills the screen on the main thread: text fields, one row per teacher, tappable rows
 * per file via initFileList, and an image grid whose taps open a preview dialog. The attachment
 * label and the shared file background appear only when the matching lists have entries.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassLesnContent;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassLesnFile;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassLesnTeacher;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UploadFile;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Detail screen for a single lesson; the four EXTRA_NAME_* keys below are the only inputs it reads
 * from the intent.
 */
public class CurriculumDetailActivity extends BaseActivity {
    // 学营id
    public static final String EXTRA_NAME_SCHOOL_ID = "EXTRA_NAME_SCHOOL_ID";
    // 当前登录用
    public static final String EXTRA_NAME_USER_ID = "EXTRA_NAME_USER_ID";
    // 所选学生ID的班级
    public static final String EXTRA_NAME_ClASS_NO = "EXTRA_NAME_ClASS_NO";
    // 课程id
    public static final String EXTRA_NAME_CLASS_LESSON_ID = "EXTRA_NAME_CLASS_LESSON_ID";

    private TextView mCourseDateTv;
    private TextView mCourseNameTv;
    private LinearLayout mEmpListLl;
    private TextView mCourseTimeTv;
    private TextView mCourseRoomTv;
    private TextView mCourseContentTv;
    private TextView mLabelAttachTv;

    private LinearLayout mAttachListLl;
    private LinearLayout mVideoListLl;
    private LinearLayout mAudioListLl;

    private GridView mImgListGv;

    /**
     * Request parameters for getClassLesnContent, overwritten on every onNewIntent; a missing
     * extra leaves 0 for the numeric ids and null for mClassNo.
     */
    private int mSchoolId;
    private long mUserId;
    private String mClassNo;
    private int mLessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_curriculum_detail);

        initView();

        setHeaderTitle(getString(R.string.title_activity_curriculum_detail));
        hiddenHeaderRightBtn();

        // 第一次进入页面，初始化数据
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();

        mCourseDateTv = (TextView) findViewById(R.id.course_date_tv);
        mCourseNameTv = (TextView) findViewById(R.id.course_name_tv);
        mEmpListLl = (LinearLayout) findViewById(R.id.course_emp_list_ll);
        mCourseTimeTv = (TextView) findViewById(R.id.course_time_tv);
        mCourseRoomTv = (TextView) findViewById(R.id.course_room_tv);
        mCourseContentTv = (TextView) findViewById(R.id.course_content_tv);

        mLabelAttachTv = (TextView) findViewById(R.id.label_attach_tv);
        mAttachListLl = (LinearLayout) findViewById(R.id.attach_file_list_ll);
        mVideoListLl = (LinearLayout) findViewById(R.id.video_file_list_ll);
        mAudioListLl = (LinearLayout) findViewById(R.id.audio_file_list_ll);

        mImgListGv = (GridView) findViewById(R.id.image_file_list_gv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 当前所选的学营
        mSchoolId = intent.getIntExtra(EXTRA_NAME_SCHOOL_ID, 0);
        // 当前登录用
        mUserId = intent.getLongExtra(EXTRA_NAME_USER_ID, 0);
        // 所选学生ID的班级
        mClassNo = intent.getStringExtra(EXTRA_NAME_ClASS_NO);
        // 课程id
        mLessonId = intent.getIntExtra(EXTRA_NAME_CLASS_LESSON_ID, 0);

        loadData();
    }

    private void loadData() {
        // Shown before the request starts; this method never dismisses it itself.
        showProgressDialog(R.string.loading);

        // The request runs on the RxJava IO scheduler and results are observed on the Android main
        // thread, which onNext needs because it changes views directly.
        ApiHelper.getApiService().getClassLesnContent(mSchoolId, mUserId, mClassNo, mLessonId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<ClassLesnContent>>(CurriculumDetailActivity.this, true) {

                    @Override
                    public void onNext(final RequestResult<ClassLesnContent> classLesnContent) {
                        // A null result is dropped silently and the screen keeps whatever it
                        // showed before.
                        if (classLesnContent == null) {
                            return;
                        }
                        final Context ctx = CurriculumDetailActivity.this;
                        // When success is false nothing on screen changes; only a successful
                        // result is rendered.
                        if (classLesnContent.success) {
                            ClassLesnContent content = classLesnContent.content;

                            // Any of these lists may be null or empty; each is checked before use
                            // so an absent section just stays blank.
                            List<ClassLesnTeacher> emp_list = content.emp_list;
                            List<ClassLesnFile> attach_list = content.attach_list;
                            List<ClassLesnFile> video_list = content.video_list;
                            List<ClassLesnFile> audio_list = content.audio_list;
                            List<ClassLesnFile> img_list = content.img_list;

                            // 日程 日期
                            mCourseDateTv.setText(content.lesn_date);
                            // 日程的课程名字
                            mCourseNameTv.setText(content.class_name);
                            // 时间
                            mCourseTimeTv.setText(content.lesn_time);
                            // 房间
                            mCourseRoomTv.setText(TextUtils.concat(getString(R.string.label_course_room_name),
                                    content.room_name));
                            // 课程详细信息
                            mCourseContentTv.setText(content.lesn_content);
                            // 老师名单
                            if (emp_list != null && emp_list.size() > 0) {
                                for (ClassLesnTeacher teacher : emp_list) {
                                    // One inflated row per teacher is appended to mEmpListLl in
                                    // the order the server returned them.
                                    View view = View.inflate(ctx, R.layout.list_item_course_emp, null);

                                    ImageView avatar = (ImageView) view.findViewById(R.id.emp_avatar_iv);
                                    TextView name = (TextView) view.findViewById(R.id.emp_name_tv);
                                    TextView job = (TextView) view.findViewById(R.id.desc_emp_job_tv);

                                    // The avatar URL comes from ApiHelper.getImgUrl; it is decoded
                                    // at 300x300 and falls back to default_user_pic if loading
                                    // fails.
                                    Glide.with(ctx).load(ApiHelper.getImgUrl(teacher.emp_avatar))
                                            .override(300, 300)
                                            .error(R.drawable.default_user_pic)
                                            .into(avatar);

                                    name.setText(teacher.emp_name);
                                    job.setText(teacher.desc_class_teacher);

                                    mEmpListLl.addView(view);
                                }
                            }

                            // Each flag becomes true only when its list had at least one entry;
                            // they are read after all sections are built to decide the label and
                            // background.
                            boolean hasAttach = false;
                            boolean hasVideo = false;
                            boolean hasAudio = false;
                            boolean hasImage = false;

                            // 附件
                            if (attach_list != null && attach_list.size() > 0) {
                                hasAttach = true;
                                // initFileList clears the target layout first, so each file type's
                                // rows replace earlier ones.
                                initFileList(attach_list, mAttachListLl);
                            }
                            // 视频
                            if (video_list != null && video_list.size() > 0) {
                                hasVideo = true;
                                initFileList(video_list, mVideoListLl);
                            }
                            // 音频
                            if (audio_list != null && audio_list.size() > 0) {
                                hasAudio = true;
                                initFileList(audio_list, mAudioListLl);
                            }
                            // 图片
                            if (img_list != null && img_list.size() > 0) {
                                hasImage = true;
                                // Mirrors img_list item by item and in the same order, so a grid
                                // position is also the right index into uploadFile.imageList for
                                // the preview dialog.
                                final UploadFile uploadFile = new UploadFile();
                                for (ClassLesnFile file : img_list) {
                                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                    item.serverPic = file.file_url;
                                    uploadFile.imageList.add(item);
                                }

                                // The inflater is captured here so the adapter's getView can
                                // inflate rows without looking it up on every call.
                                final LayoutInflater inflater = (LayoutInflater)
                                        ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                // Anonymous ArrayAdapter whose getView reuses the recycled view v
                                // when given and otherwise inflates a fresh row attached to
                                // parent's layout params only.
                                ArrayAdapter<ClassLesnFile> mAdapter = new ArrayAdapter<ClassLesnFile>(
                                        ctx, R.layout.list_item_curriculum_image_file, img_list) {

                                    @NonNull
                                    @Override
                                    public View getView(final int position, @Nullable View v, @NonNull ViewGroup parent) {
                                        if (v == null) {
                                            v = inflater.inflate(R.layout.list_item_curriculum_image_file, parent, false);
                                        }
                                        // 获取当前item项
                                        final ClassLesnFile file = getItem(position);

                                        v.setTag(file); // 添加tag

                                        ImageView imageView = (ImageView) v.findViewById(R.id.gallery_item_giv);

                                        imageView.setVisibility(View.VISIBLE);

                                        // Grid thumbnails use the URL from getQiniuUrl and are
                                        // decoded at 500x500.
                                        Glide.with(ctx).load(ApiHelper.getQiniuUrl(file.file_url))
                                                .override(500, 500)
                                                .into(imageView);

                                        return v;
                                    }
                                };

                                mImgListGv.setAdapter(mAdapter);

                                mImgListGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        ClassLesnFile file = (ClassLesnFile) parent.getItemAtPosition(position);
                                        // Opens the preview at the tapped index over the whole
                                        // image list; this relies on imageList having the same
                                        // order and size as img_list.
                                        PreviewImageDialog dialog = new PreviewImageDialog(ctx, null);
                                        dialog.setSelectedIndex(position);
                                        dialog.setItems(uploadFile.imageList);
                                        dialog.show();
                                    }
                                });
                            }

                            // The attachment label depends only on attachments, video and audio;
                            // e.g. a lesson with only images gets the label GONE while the file
                            // background still appears.
                            mLabelAttachTv.setVisibility((!hasAttach && !hasVideo && !hasAudio) ?
                                    View.GONE : View.VISIBLE);

                            // The background is set when any of the four sections has data; with
                            // none, null removes any background the view had.
                            Drawable drawable = (!hasAttach && !hasVideo && !hasAudio && !hasImage) ?
                                    null : getResources().getDrawable(R.drawable.bg_curriculum_detail_file);

                            findViewById(R.id.file_view_bg).setBackground(drawable);
                        }
                    }

                });
    }


    /**
     * Fills layout with one row per file, each with an underlined name that, when tapped, opens
     * the file's getQiniuUrl address through an ACTION_VIEW intent; if no installed app handles
     * that URI, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    private void initFileList(final List<ClassLesnFile> files, LinearLayout layout) {
        // Clearing first means a repeated call shows only the new files instead of adding to the
        // old rows.
        layout.removeAllViews();

        for (final ClassLesnFile file : files) {
            View view = View.inflate(this, R.layout.list_item_curriculum_file, null);

            TextView nameTv = (TextView) view.findViewById(R.id.file_name_tv);
            nameTv.setText(file.file_name);
            // setPaintFlags replaces the whole flag set with the underline flag rather than adding
            // to the existing flags.
            nameTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            nameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转到浏览器打开文件
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiHelper.getQiniuUrl(file.file_url)));
                    CurriculumDetailActivity.this.startActivity(intent);
                }
            });

            layout.addView(view);
        }
    }
}
