/*
 * Binds message subjects and replies to their list-item views and builds the thumbnail frame that
 * shows each message's images, audio, video and file attachments. layoutMsgSubject and
 * layoutMsgReply fill the texts, avatars and stickers. The subject path then hands its media list
 * to one of the layoutImageFrame overloads, and the reply path wires an attachment button to the
 * gallery. Tapping a thumbnail launches the image gallery or video player, or opens a file URL,
 * through the private listener setters. When copying is enabled, the filled views carry their
 * message text as a tag, and the touch handler feeds a gesture detector that copies that text on a
 * long press.
 */
package com.nordemex.mobile.isai.appbabyschool.view.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.ImageGalleryActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.VideoPlayerActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.AudioMngHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each instance is the touch listener for the views it fills, so copy-on-long-press only works on
 * views laid out by an instance created with copying enabled.
 */
public class MsgViewHelper implements View.OnTouchListener {

    /**
     * Volume level that playback is raised to when the reading from get100CurrentVolume is below
     * 1, applied just before a media player is launched.
     */
    private static final int MEDIA_MINIUM_VOLUME=25;

    /**
     * Formats the download due date shown under a subject, in the device's default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private boolean mEnableCopyText;
    /**
     * Static, so a single pending copy text is shared by every instance; onTouch sets it, and
     * onLongPress or interruptLongPress clears it.
     */
    private static String mCurrentCopyText;
    /**
     * Stays null when copying is disabled, and onTouch then does nothing and returns false.
     */
    private GestureDetector mGestureDetector;
    private View mCurrentTouchView;
    // UI
    private final static int MSG_SUBJECT_IMAGE_VIEW_IDS[] = {R.id.msg_subject_img_1_niv,
            R.id.msg_subject_img_2_niv, R.id.msg_subject_img_3_niv, R.id.msg_subject_img_4_niv};

    /**
     * A value of 2 makes layoutMsgSubject show the reply pictures in the four-slot review grid
     * instead of the message's own media frame.
     */
    private int mReviewMsgType;

    /**
     * The gesture detector is built only when copying is enabled; with copying off the constructor
     * returns early and no touch listener is ever attached by the layout methods.
     */
    public MsgViewHelper(Context context, boolean enableCopyText) {
        mEnableCopyText = enableCopyText;
        if (!mEnableCopyText)
            return;
        // a long press copies the text of the touched view to the clipboard
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            // Fires only if the finger stays down for the long-press timeout; the text was
            // captured by onTouch on the same gesture.
            @Override
            public void onLongPress(MotionEvent e) {
                // Empty text means either the touched view had no tag or interruptLongPress ran
                // before the timeout, so nothing is copied.
                if (TextUtils.isEmpty(mCurrentCopyText))
                    return;
                Tool.copyTextToClipboard(context, mCurrentCopyText);
                // Clearing after copying keeps a second long press from copying stale text without
                // a fresh onTouch.
                mCurrentCopyText = null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Clears the shared copy text so a long press already in progress on any instance finds
     * nothing to copy when it fires.
     */
    public static void interruptLongPress() {
        mCurrentCopyText = null;
    }

    public void setReviewMsgType(int msgType) {
        mReviewMsgType = msgType;
    }

    /**
     * Fills one subject row: the unread mark, avatar, issuer, child names, date, title and body,
     * the download due date, the media frame, reply count, sticker and copy support. autoLink
     * switches between a full view with linkified body and a two-line preview, and also enables or
     * disables the thumbnail click actions. useSingleLine decides whether the reply count is
     * shown.
     */
    public void layoutMsgSubject(Context sender, View parentView, final MsgSubject msgSubject, boolean useSingleLine, boolean autoLink) {

        ImageView userPic = (ImageView) parentView.findViewById(R.id.msg_subject_user_pic_niv);
        ImageView stickerView = (ImageView) parentView.findViewById(R.id.msg_subject_sticker_niv);
        TextView userName = (TextView) parentView.findViewById(R.id.msg_subject_user_name_tv);
        TextView childNames = (TextView) parentView.findViewById(R.id.msg_subject_children_name_tv);
        TextView subjectTitle = (TextView) parentView.findViewById(R.id.msg_subject_title_tv);
        TextView subjectContent = (TextView) parentView.findViewById(R.id.msg_subject_content_tv);
        TextView issueDate = (TextView) parentView.findViewById(R.id.msg_subject_issue_date_tv);
        TextView replyCount = (TextView) parentView.findViewById(R.id.msg_subject_reply_count_tv);
        TextView dueDayText = (TextView) parentView.findViewById(R.id.msg_subject_download_due_tv);
        FrameLayout imgGridContainer = (FrameLayout) parentView.findViewById(R.id.msg_subject_imgs_fl);

        TextView unReadTag = (TextView) parentView.findViewById(R.id.msg_subject_unread_mark_tv);

        // The unread mark is toggled only when the layout contains the status view; an isNew value
        // of 1 shows it and any other value hides it.
        if (parentView.findViewById(R.id.msg_subject_status_view) != null)
            unReadTag.setVisibility(msgSubject.isNew == 1 ? View.VISIBLE : View.GONE);

        // The default picture is set first, so a recycled row never shows a previous user's avatar
        // while Glide loads; Glide also falls back to it on error.
        userPic.setImageResource(R.drawable.default_user_pic);
        Glide.with(sender).load(ApiHelper.getImgUrl(msgSubject.issuerPic))
                .error(R.drawable.default_user_pic).override(300, 300).into(userPic);
        userName.setText(msgSubject.issuerName);

        // Child names are joined one per line, so ["A", "B"] becomes "A\nB"; a null or empty list
        // clears and hides the view so recycled rows don't keep old names.
        if (childNames != null)
            if (msgSubject.childrenList != null && msgSubject.childrenList.size() > 0) {
                StringBuilder builder = new StringBuilder();
                boolean isFirst = true;
                for (String childName : msgSubject.childrenList) {
                    if (isFirst)
                        isFirst = false;
                    else
                        builder.append("\n");
                    builder.append(childName);
                }
                childNames.setText(builder.toString());
                childNames.setVisibility(View.VISIBLE);
            } else {
                childNames.setText("");
                childNames.setVisibility(View.GONE);
            }

        issueDate.setText(Tool.formatIssueTime(msgSubject.issueTime));

        // The full view lets the title wrap and turns web URLs in the body into links; the preview
        // caps the body at two lines.
        if (autoLink) {
            subjectTitle.setSingleLine(false);
            subjectContent.setAutoLinkMask(Linkify.WEB_URLS);
        } else {
            subjectContent.setMaxLines(2);
        }

        subjectTitle.setText(msgSubject.title);

        if (TextUtils.isEmpty(msgSubject.content))
            subjectContent.setText("");
        else
            subjectContent.setText(msgSubject.content);

        String firstFileName;
        // Hidden first, so only rows whose first media entry is a video, audio or file show a due
        // date.
        dueDayText.setVisibility(View.GONE);
        if (msgSubject.msgPicList != null && msgSubject.msgPicList.size() > 0) {
            firstFileName = msgSubject.msgPicList.get(0);
            // Only the first entry's prefix is checked; a list whose first entry is a plain image
            // shows no due date even if later entries are videos.
            boolean isVideo = firstFileName.startsWith("video_");
            boolean isAudio = firstFileName.startsWith("audio_");
            boolean isFile = firstFileName.startsWith("file_");
            if (isVideo || isAudio || isFile) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(msgSubject.issueTime);
                // Videos are due one month after issue, audio and files six months after. An issue
                // time in month 1 gives month 2 for a video and month 7 for an audio file, with
                // the day kept.
                cal.add(Calendar.MONTH, isVideo ? 1 : 6);
                dueDayText.setText(sender.getString(R.string.download_due_format, sdf.format(cal.getTime())));
                dueDayText.setVisibility(View.VISIBLE);
            }
        }

        // Review type 2 shows the reply pictures in the four-slot grid. Any other type shows the
        // message's own media with shrunken-name thumbnails and click actions only when autoLink
        // is on.
        if (mReviewMsgType == 2)
            layoutImageFrame(sender, imgGridContainer, msgSubject.msgReplyPicList, msgSubject.msgReplyPicDescList, null);
        else
            layoutImageFrame(sender, imgGridContainer, msgSubject.msgPicList, msgSubject.msgPicNameList, msgSubject.title, null, true, autoLink);

        // The reply count is only shown in single-line mode, formatted through the
        // reply_count_format string.
        if (replyCount != null)
            if (useSingleLine) {
                replyCount.setText(sender.getString(R.string.reply_count_format, msgSubject.replyCount));
                replyCount.setVisibility(View.VISIBLE);
            } else
                replyCount.setVisibility(View.GONE);

        if (TextUtils.isEmpty(msgSubject.emojiPic)) {
            stickerView.setVisibility(View.GONE);
        } else {
            stickerView.setVisibility(View.VISIBLE);
            Glide.with(sender).load(ApiHelper.getImgUrl(msgSubject.emojiPic)).override(100, 100).into(stickerView);
        }

        // The touch listener goes on the layout three parents above the content text. That makes
        // the whole subject block respond to a long press, with the tag holding the untrimmed
        // content that onTouch trims.
        if (mEnableCopyText) {
            View msgSubjectLayout = (View) subjectContent.getParent().getParent().getParent();
            if (msgSubjectLayout != null) {
                msgSubjectLayout.setTag(msgSubject.content);
                msgSubjectLayout.setOnTouchListener(this);
            }
        }
    }

    /**
     * Fills one reply row. autoLine true loads the avatar and linkifies URLs; false hides the
     * avatar and limits the text to two lines. An attachment button appears only when the reply
     * has pictures.
     */
    public void layoutMsgReply(Context sender, View parentView, final MsgReplyItem replyItem, boolean autoLine) {
        ImageView userPic = (ImageView) parentView.findViewById(R.id.msg_reply_user_pic_niv);
        ImageView stickerView = (ImageView) parentView.findViewById(R.id.msg_reply_sticker_niv);
        ImageView repliedIcon = (ImageView) parentView.findViewById(R.id.msg_reply_replied_icon);
        TextView userName = (TextView) parentView.findViewById(R.id.msg_reply_user_name_tv);
        TextView childrenNames = (TextView) parentView.findViewById(R.id.msg_reply_children_name_tv);
        TextView replyContent = (TextView) parentView.findViewById(R.id.msg_reply_content_tv);
        TextView replyIssueDate = (TextView) parentView.findViewById(R.id.msg_reply_issue_date_tv);
        ImageButton replyAttachFile = (ImageButton) parentView.findViewById(R.id.reply_img_file_btn);

        // Reset to the default before any load, for the same recycled-row reason as in the subject
        // layout.
        userPic.setImageResource(R.drawable.default_user_pic);

        if (autoLine) {
            replyContent.setAutoLinkMask(Linkify.WEB_URLS);
            Glide.with(sender).load(ApiHelper.getImgUrl(replyItem.issuerPic))
                    .error(R.drawable.default_user_pic).override(300, 300).into(userPic);
        } else {
            userPic.setVisibility(View.GONE);
            replyContent.setMaxLines(2);
        }

        userName.setText(replyItem.issuerName);
        // The replied icon shows only when lastReplyNewMsgId is positive; zero or a negative value
        // hides it.
        repliedIcon.setVisibility(replyItem.lastReplyNewMsgId > 0 ? View.VISIBLE : View.GONE);

        // Same one-name-per-line join as in the subject layout; an empty list hides the view.
        if (replyItem.childrenList != null && replyItem.childrenList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for (String childName : replyItem.childrenList) {
                if (isFirst)
                    isFirst = false;
                else
                    builder.append("\n");
                builder.append(childName);
            }
            childrenNames.setText(builder.toString());
            childrenNames.setVisibility(View.VISIBLE);

        } else {
            childrenNames.setText("");
            childrenNames.setVisibility(View.GONE);
        }

        replyIssueDate.setText(Tool.formatIssueTime(replyItem.issueTime));
        if (TextUtils.isEmpty(replyItem.content))
            replyContent.setText("");
        else
            replyContent.setText(replyItem.content);

        if (TextUtils.isEmpty(replyItem.emojiPic)) {
            stickerView.setVisibility(View.GONE);
        } else {
            stickerView.setVisibility(View.VISIBLE);
            Glide.with(sender).load(ApiHelper.getImgUrl(replyItem.emojiPic)).override(100, 100).into(stickerView);
        }

        // The reply row itself carries the text tag, unlike the subject, whose listener sits three
        // parents above the content.
        if (mEnableCopyText) {
            parentView.setTag(replyItem.content);
            parentView.setOnTouchListener(this);

        }

        // When the list is empty the button is hidden and its listener removed, so a recycled row
        // can't open another reply's files.
        final List<String> replyImgList = replyItem.msgReplyPicList;
        if (replyImgList != null && replyImgList.size() > 0) {
            replyAttachFile.setVisibility(View.VISIBLE);

            replyAttachFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(sender, ImageGalleryActivity.class);
                    // Titles are an array sized to the picture list with every element null. The
                    // images come from getReplyFileNameList, and the gallery opens at the first
                    // one with downloading enabled.
                    intent.putExtra("EXTRA_NAME_TITLES", new String[replyImgList.size()]);
                    intent.putExtra("EXTRA_NAME_IMAGES", replyItem.getReplyFileNameList());
                    intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                    intent.putExtra("EXTRA_NAME_ENABLE_DOWNLOAD", true);
                    sender.startActivity(intent);
                }
            });
        } else {
            replyAttachFile.setVisibility(View.GONE);
            replyAttachFile.setOnClickListener(null);
        }
    }

    /**
     * Convenience overload that passes a null inflater, so the main overload fetches one from the
     * context.
     */
    public static void layoutImageFrame(Context context, FrameLayout imgGridContainer,
                                        List<String> imgList, List<String> imgDescList,
                                        String title, boolean unifiedThumbnails, boolean enableFunction) {
        layoutImageFrame(context, imgGridContainer, imgList, imgDescList, title, null, unifiedThumbnails, enableFunction);
    }

    /**
     * Sorts the entries by prefix into images, audio, video and attachments, then inflates one of
     * two grids. The single-icon grid is used when attachments are the only kind or absent. The
     * two-icon grid is used when attachments are mixed with any other kind. unifiedThumbnails
     * loads shrunken-name image thumbnails, and enableFunction decides whether clicks open a
     * viewer.
     */
    public static void layoutImageFrame(final Context context, FrameLayout imgGridContainer,
                                        final List<String> imgList, final List<String> imgDescList,
                                        String title, LayoutInflater inflater, boolean unifiedThumbnails, boolean enableFunction) {
        // A null or empty list hides the frame and returns before the container is cleared, so the
        // frame's old children stay attached but invisible.
        if (imgList == null || imgList.size() == 0) {
            imgGridContainer.setVisibility(View.GONE);
            return;
        }
        // A caller may pass its own inflater; otherwise the system inflater service is used.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int imgCount = imgList.size();
        // Old children are removed first because the container is reused across rows and a new
        // grid is added at the end.
        imgGridContainer.removeAllViews();
        // The frame starts at 220dp tall; later branches shrink it to 100dp when an audio or file
        // icon is shown or the two-icon grid is used.
        imgGridContainer.getLayoutParams().height = Tool.transDP2PX(context, 220);

        if (imgCount > 0) {
            List<String> imgFiles = new ArrayList<>();
            List<String> audioFiles = new ArrayList<>(); // audio_
            List<String> videoFiles = new ArrayList<>(); // video_
            List<String> attachFiles = new ArrayList<>(); // file_
            List<String> attachFileDescs = new ArrayList<>();
            // itemIndex tracks each entry's position in imgList so attachment descriptions can be
            // taken from the same position in imgDescList.
            int itemIndex = 0;
            for (String item : imgList) {
                // The checks run in order, so an entry that starts with "audio_" or "video_" is
                // never an attachment. Attachments only need to contain "file_" anywhere, and
                // everything left over is treated as an image.
                if (item.startsWith("audio_"))
                    audioFiles.add(item);
                else if (item.startsWith("video_"))
                    videoFiles.add(item);
                else if (item.contains("file_")) {
                    attachFiles.add(item);
                    // attachFileDescs stays aligned with attachFiles, holding null when no
                    // description exists. For example, imgList ["a.jpg", "file_b.pdf"] with
                    // descriptions ["d0", "d1"] gives attachFiles ["file_b.pdf"] and
                    // attachFileDescs ["d1"].
                    attachFileDescs.add(imgDescList != null && itemIndex < imgDescList.size() ? imgDescList.get(itemIndex) : null);
                } else
                    imgFiles.add(item);
                itemIndex++;
            }
            // True only when there is at least one attachment and at least one image, audio or
            // video; attachments alone, or no attachments, use the single-icon grid.
            boolean usePartialAttachView = ((imgFiles.size() > 0 || audioFiles.size() > 0 || videoFiles.size() > 0) && attachFiles.size() > 0);
            View imgGridView = null;
            if (!usePartialAttachView) {
                // Inflated without attaching to the container; it is added once all its icons are
                // set.
                imgGridView = inflater.inflate(R.layout.msg_subject_img_grid_1_new, imgGridContainer, false);
                // PLAY:
                if (videoFiles.size() > 0) {
                    // Only the first video gets a thumbnail and play mark, but the click listener
                    // gets the whole video list.
                    String firstFile = videoFiles.get(0); // force load only one image in "1 image Grid".
                    ImageView imgVPlayTag = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_play_iv);
                    if (firstFile.startsWith("video_")) {
                        // video_
                        ImageView imgVIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_1_niv);
                        imgVPlayTag.setVisibility(View.VISIBLE);
                        Glide.with(context).load(ApiHelper.getImgUrl(firstFile)).override(500, 500).into(imgVIcon);
                        if (enableFunction)
                            setVideoFileOnClickListener(context, imgVIcon, videoFiles, imgDescList);
                    } else
                        imgVPlayTag.setVisibility(View.GONE);
                }
                // AUDIO:
                if (audioFiles.size() > 0) {
                    String firstAudio = audioFiles.get(0);
                    ImageView audioIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_audio_iv);
                    if (firstAudio.startsWith("audio_")) {
                        // force load only one "audio_" file in "1 image" Grid.
                        audioIcon.setVisibility(View.VISIBLE);
                        // An audio icon shrinks the frame to 100dp, overriding the 220dp default.
                        imgGridContainer.getLayoutParams().height = Tool.transDP2PX(context, 100);
                        if (enableFunction)
                            setVideoFileOnClickListener(context, audioIcon, audioFiles, imgDescList);
                    } else
                        audioIcon.setVisibility(View.GONE);
                }
                // FILE:
                if (attachFiles.size() > 0) {
                    String firstFile = attachFiles.get(0);
                    ImageView fileIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_file_iv);
                    if (firstFile.contains("file_")) {
                        // force load only one "file" file in "1 image" Grid.
                        fileIcon.setVisibility(View.VISIBLE);
                        imgGridContainer.getLayoutParams().height = Tool.transDP2PX(context, 100);
                        // With more than one attachment a black "+N" label is shown, so three
                        // attachments read "+2".
                        if (attachFiles.size() > 1) {
                            TextView attachCount = (TextView) imgGridView.findViewById(R.id.msg_subject_file_more_tv);
                            attachCount.setVisibility(View.VISIBLE);
                            attachCount.setText("+" + (attachFiles.size() - 1));
                            attachCount.setTextColor(0xFF000000);
                        }
                        if (enableFunction) {
                            setAttachFileOnClickListener(context, fileIcon, attachFiles, attachFileDescs);
                        }
                    } else
                        fileIcon.setVisibility(View.GONE);
                }
                // IMAGE:
                if (imgFiles.size() > 0) {
                    // The image block uses the same first slot as the video block, so when both
                    // kinds are present the image load and gallery listener set here are applied
                    // last.
                    String firstFullPath = imgFiles.get(0); // force load only one image in "1 image Grid".
                    ImageView imgVIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_1_niv);
                    // Names not starting with "image_" get an "s" inserted before the last dot to
                    // load a smaller copy, so "abc.jpg" becomes "abcs.jpg" and "a.b.png" becomes
                    // "a.bs.png". A name with no dot is left unchanged.
                    if (unifiedThumbnails && !firstFullPath.startsWith("image_")) {
                        try { // change image url to small image.
                            int delimiterIndex = firstFullPath.lastIndexOf(".");
                            if (delimiterIndex > -1) {
                                // adds a small letter to tail of file prefix name.
                                firstFullPath = TextUtils.concat(firstFullPath.substring(0, delimiterIndex), "s", firstFullPath.substring(delimiterIndex)).toString();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Glide.with(context).load(ApiHelper.getImgUrl(firstFullPath)).override(500, 500).into(imgVIcon);
                    // The "+N" count here is taken from imgCount, the size of the full input list;
                    // three entries give "+2".
                    if (imgCount > 1) {
                        TextView imageCount = (TextView) imgGridView.findViewById(R.id.msg_subject_file_more_tv);
                        imageCount.setVisibility(View.VISIBLE);
                        imageCount.setText("+" + (imgCount - 1));
                    }
                    if (enableFunction)
                        setImgFileOnClickListener(context, imgVIcon, imgFiles, imgDescList);
                }
            } else {
                // attachments mixed with other media use the two-icon layout.
                imgGridContainer.getLayoutParams().height = Tool.transDP2PX(context, 100);
                // In the two-icon grid the first slot is the attachment and the second slot holds
                // the image, audio or video.
                imgGridView = inflater.inflate(R.layout.msg_subject_img_grid_2_new, imgGridContainer, false);
                // FILE(FIRST): force load only one URI to file.
                if (attachFiles.size() > 0) {
                    // The attachment slot gets no image load here; the grid layout supplies its
                    // look. The "+N" label changes only when there is more than one attachment.
                    ImageView fileIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_1_niv);
                    TextView imageCount = (TextView) imgGridView.findViewById(R.id.msg_subject_file_more_tv);
                    if (attachFiles.size() > 1)
                        imageCount.setText("+" + (attachFiles.size() - 1));
                    // force load only one image to ui in "2 image Grid".
                    if (enableFunction)
                        setAttachFileOnClickListener(context, fileIcon, attachFiles, attachFileDescs);
                }
                // IMAGE(SECOND): to second icon.
                if (imgFiles.size() > 0) {
                    // Same shrunken-name rule as the single grid, and here "+N" counts only image
                    // entries.
                    ImageView imgVIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_2_niv);
                    TextView imageCount = (TextView) imgGridView.findViewById(R.id.msg_subject_file_more_tv2);
                    String firstFullPath = imgFiles.get(0);
                    if (unifiedThumbnails && !firstFullPath.startsWith("image_")) {
                        try { // change image url to small image.
                            int delimiterIndex = firstFullPath.lastIndexOf(".");
                            if (delimiterIndex > -1) {
                                // insert string to name text.
                                firstFullPath = TextUtils.concat(firstFullPath.substring(0, delimiterIndex), "s", firstFullPath.substring(delimiterIndex)).toString();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Glide.with(context).load(ApiHelper.getImgUrl(firstFullPath)).override(500, 500).into(imgVIcon);
                    if (imgFiles.size() > 1)
                        imageCount.setText("+" + (imgFiles.size() - 1));
                    if (enableFunction)
                        setImgFileOnClickListener(context, imgVIcon, imgFiles, imgDescList);
                }

                // AUDIO(THREE):
                if (audioFiles.size() > 0) {
                    // Audio reuses the second slot. When images were also present, its icon and
                    // listener replace theirs.
                    ImageView audioIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_2_niv);
                    audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio_file));
                    // force load only one "audio_" file in "2 image" Grid.
                    if (enableFunction)
                        setVideoFileOnClickListener(context, audioIcon, audioFiles, imgDescList);
                }

                // VIDEO(FOUR):
                if (videoFiles.size() > 0) {
                    // Video also reuses the second slot and runs last, so its thumbnail, play mark
                    // and player listener are the ones left when several kinds are present.
                    ImageView imgVIcon = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_2_niv);
                    ImageView imgVPlayTag = (ImageView) imgGridView.findViewById(R.id.msg_subject_img_play_iv);
                    imgVPlayTag.setVisibility(View.VISIBLE);
                    Glide.with(context).load(ApiHelper.getImgUrl(videoFiles.get(0))).override(500, 500).into(imgVIcon);
                    if (enableFunction)
                        setVideoFileOnClickListener(context, imgVIcon, videoFiles, imgDescList);
                }
            }
            // imgGridView is set on both branches, so the new grid is always added and the frame
            // shown at this point.
            if (imgGridView != null) {
                imgGridContainer.addView(imgGridView);
                imgGridContainer.setVisibility(View.VISIBLE);
            }
        } else
            imgGridContainer.setVisibility(View.GONE);
    }

    /**
     * Review layout for reply pictures: a 110dp frame with up to four thumbnails in the slots
     * listed in MSG_SUBJECT_IMAGE_VIEW_IDS, each opening the gallery at its own position.
     */
    public static void layoutImageFrame(final Context context, FrameLayout imgGridContainer,
                                        final List<String> replyImgList, final List<String> replyImgDescList,
                                        LayoutInflater inflater) {
        // A null or empty list hides the frame and returns before any inflating.
        if (replyImgList == null || replyImgList.size() == 0) {
            imgGridContainer.setVisibility(View.GONE);
            return;
        }
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int imgCount = replyImgList.size();
        imgGridContainer.removeAllViews();
        imgGridContainer.getLayoutParams().height = Tool.transDP2PX(context, 110);

        if (imgCount > 0) {
            View imgGridView = inflater.inflate(R.layout.msg_reply_review_img_grid_3, imgGridContainer, false);
            // Caps the slots at four, so six pictures fill four thumbnails while the gallery still
            // gets all six.
            int tmpCount = imgCount > 4 ? 4 : imgCount;
            ImageView imgIcon;
            for (int index = 0; index < tmpCount; ++index) {
                // Slot IDs are looked up by index in order; a slot the layout lacks returns null
                // and is skipped without a listener.
                imgIcon = (ImageView) imgGridView.findViewById(MSG_SUBJECT_IMAGE_VIEW_IDS[index]);
                if (imgIcon != null) {
                    String imgPath = replyImgList.get(index);
                    Glide.with(context).load(ApiHelper.getImgUrl(imgPath)).override(500, 500).into(imgIcon);
                    // The loop index is copied into a final local so each listener keeps its own
                    // value; tapping the third thumbnail opens the gallery at index 2.
                    final int imgIndex = index;
                    imgIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImageGalleryActivity.class);
                            // Titles come from replyImgDescList, so it must be non-null whenever a
                            // thumbnail is tapped.
                            intent.putExtra("EXTRA_NAME_TITLES", replyImgDescList.toArray(new String[replyImgDescList.size()]));
                            intent.putExtra("EXTRA_NAME_IMAGE_INDEX", imgIndex);
                            intent.putExtra("EXTRA_NAME_IMAGES", replyImgList.toArray(new String[replyImgList.size()]));
                            context.startActivity(intent);
                        }
                    });
                }
            }
            imgGridContainer.addView(imgGridView);
            imgGridContainer.setVisibility(View.VISIBLE);
        } else
            imgGridContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the gallery at the first image, passing the given description list as titles and the
     * full image list.
     */
    private static void setImgFileOnClickListener(final Context context, View imgButton,
                                                  final List<String> imgList, final List<String> imgDescList) {
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageGalleryActivity.class);
                intent.putExtra("EXTRA_NAME_TITLES", imgDescList.toArray(new String[imgDescList.size()]));
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent.putExtra("EXTRA_NAME_IMAGES", imgList.toArray(new String[imgList.size()]));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Shared by video and audio entries. It raises a near-silent volume before starting the player
     * at the first item, with the descriptions as titles.
     */
    private static void setVideoFileOnClickListener(final Context context, View imgButton,
                                                    final List<String> videoList, final List<String> imgDescList) {
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the player starts, so playback isn't silent when the volume reading
                // is below 1.
                checkMediaPlayerVolumeForDefault(context);
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("EXTRA_NAME_TITLES", imgDescList.toArray(new String[imgDescList.size()]));
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent.putExtra("EXTRA_NAME_IMAGES", videoList.toArray(new String[videoList.size()]));
                context.startActivity(intent);
            }
        });
    }

    /**
     * One attachment opens directly by URL with ACTION_VIEW; several open a chooser dialog first.
     * The list names aside, videoList holds attachment entries here.
     */
    private static void setAttachFileOnClickListener(final Context context, final View fileButton,
                                                     final List<String> videoList, final List<String> attachFileNames) {
        // With exactly one entry no dialog is shown and the names list is not read.
        if (videoList.size() == 1)
            fileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ApiHelper.getImgUrl(videoList.get(0))));
                    context.startActivity(intent);
                }
            });
        else {
            // The names are built once, when the listener is set, not on each click. A missing or
            // empty name falls back to the file_name string, so entries ["file_a", "file_b"] with
            // names ["Report"] show "Report" and the fallback.
            String[] fileNamesArray = new String[videoList.size()];
            for (int i = 0; i < videoList.size(); i++) {
                if (i <= attachFileNames.size() - 1 && !TextUtils.isEmpty(attachFileNames.get(i)))
                    fileNamesArray[i] = attachFileNames.get(i);
                else
                    fileNamesArray[i] = context.getString(R.string.file_name);
            }
            fileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.please_select_file));
                    builder.setItems(fileNamesArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The dialog's which index matches the position in the names array,
                            // and so the same position in the entry list.
                            intent.setData(Uri.parse(ApiHelper.getImgUrl(videoList.get(which))));
                            context.startActivity(intent);
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Reads the volume through get100CurrentVolume and sets it to MEDIA_MINIUM_VOLUME (25) only
     * when the reading is below 1; any audible level is left unchanged.
     */
    private static void checkMediaPlayerVolumeForDefault(Context context){
        AudioMngHelper audioMngHelper = new AudioMngHelper(context);
        int currentVol = audioMngHelper.get100CurrentVolume();
        if(currentVol<1){
            audioMngHelper.setVoice100(MEDIA_MINIUM_VOLUME);
        }
    }

    /**
     * Captures the touched view's tag as the text to copy and forwards the event to the detector,
     * whose onLongPress does the copy.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureDetector != null) {
            // Cleared on every event, so text from an earlier view can't be copied after touching
            // a view without a tag.
            mCurrentCopyText = null;
            // The tag must be a String or null; the layout methods set it to the message content.
            String cpTxt = (String) v.getTag();
            if (TextUtils.isEmpty(cpTxt)) {
                return false;
            } else
                mCurrentCopyText = cpTxt.trim();
            // The detector's result is returned, so the view's own handling sees the event
            // whenever the detector doesn't consume it.
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }
}
