/*
 * Renders the post detail screen: a ListView whose non-selectable header shows the post, whose
 * rows show comments, and a comment box with a write button. Rows are recycled through ItemHolder
 * tags. The single header keeps its views in headerHolder, which onUpdate refills from the
 * provider's board. Written dates appear as relative text worked out from the gap in seconds to
 * now. Taps on the write button or on the header's thumbnail, name, subject or content go to the
 * listener, and with no listener set these taps do nothing.
 */
package com.cyleto.starmon.android.app.board.post.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.Comment;

import java.util.Date;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.CircleImageView;

public class BoardPostDetailView extends BaseLayout<BoardPostDetailProvider> implements View.OnClickListener {

    /**
     * Cached views of one comment row, stored as that row's tag so a recycled row skips its
     * findViewById calls.
     */
    private class ItemHolder {

        CircleImageView ivThumbnail;

        TextView tvName;

        TextView tvWrittenDate;

        TextView tvContent;
    }

    /**
     * Cached views of the single post header, filled once in getHeader and rewritten on every
     * onUpdate.
     */
    private class HeaderHolder {

        CircleImageView ivThumbnail;

        TextView tvName;

        TextView tvWrittenDate;

        TextView tvSubject;

        TextView tvContent;

        //Monster
        LinearLayout llMonster;

        /**
         * Two image slots, filled from the first two resource ids MonsterManager returns.
         */
        ImageView[] ivMonster;

        TextView tvMonsterMessage;
        ViewFlipper viewFlipper;
    }

    /**
     * Units in seconds, since callers divide millisecond gaps by 1000: a minute is 60, an hour
     * 3600 and a day 86400.
     */
    private static final long MINUTES = 60;
    private static final long HOURS = 60 * MINUTES;
    private static final long DAYS = 24 * HOURS;

    public interface OnBoardPostDetailViewListener {
        void onWriteComment(String message);

        void onClickWriter();
    }

    private HeaderHolder headerHolder;

    private EditText etComment;

    private OnBoardPostDetailViewListener onBoardPostDetailViewListener;

    public BoardPostDetailView(BaseActionBarActivity activity, ViewGroup container) {
        super(activity, container);

        setContentViewWithListView(R.layout.board_post_detail, R.layout.board_post_item, R.id.board_post_detail_rl_container);

        setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));

        // Added in the constructor so headerHolder is set before any onUpdate writes to it. The
        // false flag makes the header non-selectable, so it sends no item clicks.
        getListView().addHeaderView(getHeader(), null, false);
    }

    /**
     * Takes a gap in seconds. A negative gap, from a date in the future, is flipped to positive.
     * The largest unit that fits is chosen and the count is truncated, so 9000 gives 9000/3600 = 2
     * hours ago, 86399 gives 23 hours ago, and 59 gives the just-before text.
     */
    private String getAgoTime(long time) {
        if (time < 0) {
            time = -time;
        }

        if (time >= DAYS) {
            return String.valueOf(translateString(R.string.days_ago, time / DAYS));
        } else if (time >= HOURS) {
            return String.valueOf(translateString(R.string.hours_ago, time / HOURS));
        } else if (time >= MINUTES) {
            return String.valueOf(translateString(R.string.minutes_ago, time / MINUTES));
        } else {
            return BaseApplication.getBaseApplicationContext().getString(R.string.just_before);
        }
    }

    private View getHeader() {
        headerHolder = new HeaderHolder();

        View header = inflateItemView(R.layout.board_post_detail_header);
        // The holder is set as the tag so the header view carries its cached children.
        header.setTag(headerHolder);
        header.setOnClickListener(this);
        headerHolder.ivThumbnail = (CircleImageView) header.findViewById(R.id.board_post_detail_header_iv_thumbnail);
        headerHolder.tvName = (TextView) header.findViewById(R.id.board_post_detail_header_tv_name);
        headerHolder.tvWrittenDate = (TextView) header.findViewById(R.id.board_post_detail_header_tv_written_date);
        headerHolder.tvSubject = (TextView) header.findViewById(R.id.board_post_detail_header_tv_subject);
        headerHolder.tvContent = (TextView) header.findViewById(R.id.board_post_detail_header_tv_content);

        //monster
        headerHolder.llMonster = (LinearLayout) header.findViewById(R.id.board_post_detail_header_ll_monster);
        headerHolder.viewFlipper = (ViewFlipper) header.findViewById(R.id.board_post_detail_header_viewflipper);
        headerHolder.ivMonster = new ImageView[2];
        headerHolder.ivMonster[0] = (ImageView) header.findViewById(R.id.board_post_detail_header_iv_monster_1);
        headerHolder.ivMonster[1] = (ImageView) header.findViewById(R.id.board_post_detail_header_iv_monster_2);
        headerHolder.tvMonsterMessage = (TextView) header.findViewById(R.id.board_post_detail_header_tv_monster_message);

        // These four views all lead to onClickWriter through onClick.
        headerHolder.ivThumbnail.setOnClickListener(this);
        headerHolder.tvName.setOnClickListener(this);
        headerHolder.tvSubject.setOnClickListener(this);
        headerHolder.tvContent.setOnClickListener(this);

        return header;
    }

    /**
     * A recycled row keeps its holder from the tag. A null row is inflated and its holder built
     * once.
     */
    @Override
    public View getItemView(int position, View itemView) {
        ItemHolder holder;

        if (itemView == null) {
            holder = new ItemHolder();

            itemView = inflateItemView();
            itemView.setTag(holder);

            holder.ivThumbnail = (CircleImageView) itemView.findViewById(R.id.board_post_item_iv_thumbnail);
            holder.tvName = (TextView) itemView.findViewById(R.id.board_post_item_tv_name);
            holder.tvWrittenDate = (TextView) itemView.findViewById(R.id.board_post_item_tv_written_date);
            holder.tvContent = (TextView) itemView.findViewById(R.id.board_post_item_tv_subject);
        } else {
            holder = (ItemHolder) itemView.getTag();
        }


        Comment comment = (Comment) getAdapter().getItem(position);

        Date date = comment.getWritten_date();

        // Seconds since the comment was written. The comment must have a non-null written date.
        long gap = (System.currentTimeMillis() - date.getTime()) / 1000;

        // A null URL, an empty one or the literal text "null" counts as no image, so the default
        // drawable is shown. Otherwise the URL is loaded and the same drawable is set as the
        // view's default image.
        if (comment.getProfileImgUrl() == null
                || "null".equals(comment.getProfileImgUrl())
                || comment.getProfileImgUrl().length() == 0) {
            holder.ivThumbnail.setImageResource(R.drawable.default_image);
        } else {
            holder.ivThumbnail.setImageUrl(comment.getProfileImgUrl());
            holder.ivThumbnail.setDefaultImageResId(R.drawable.default_image);
        }
        holder.tvName.setText(comment.getName());
        holder.tvWrittenDate.setText(getAgoTime(gap));
        holder.tvContent.setText(comment.getContent());

        return itemView;
    }

    @Override
    public void onClick(View v) {
        if (onBoardPostDetailViewListener != null) {
            switch (v.getId()) {
                // Empty input shows a toast and sends nothing. Whitespace-only text has a non-zero
                // length, so it is sent. The box is cleared right after hand-off, without waiting
                // for the server.
                case R.id.board_post_detail_b_write:
                    if (etComment.length() == 0) {
                        showToast(R.string.input_content);
                    } else {
                        onBoardPostDetailViewListener.onWriteComment(etComment.getText().toString());

                        etComment.setText("");
                    }
                    break;
                case R.id.board_post_detail_header_iv_thumbnail:
                case R.id.board_post_detail_header_tv_name:
                case R.id.board_post_detail_header_tv_subject:
                case R.id.board_post_detail_header_tv_content:
                    onBoardPostDetailViewListener.onClickWriter();
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The write button's listener is attached here, so onClick can only see that button after
        // etComment is set.
        etComment = (EditText) findViewById(R.id.board_post_detail_et_comment);

        findViewById(R.id.board_post_detail_b_write).setOnClickListener(this);
    }

    /**
     * Rewrites the whole header from the provider's board on each update. The relative time is
     * worked out as in comment rows, and the subject is formatted together with the comment count.
     */
    @Override
    public void onUpdate(BoardPostDetailProvider provider) {
        super.onUpdate(provider);

        Board board = provider.getBoard();
        Date date = board.getWritten_date();
        long gap = (System.currentTimeMillis() - date.getTime()) / 1000;


        headerHolder.ivThumbnail.setImageUrl(board.getProfileImgUrl());
        headerHolder.tvName.setText(board.getName());
        headerHolder.tvSubject.setText(translateString(R.string.board_subject, board.getSubject(), board.getCommentCount()));
        headerHolder.tvWrittenDate.setText(getAgoTime(gap));
        headerHolder.tvContent.setText(board.getContent());

        // The monster section appears only when both an id and a level are present. The manager's
        // result must then hold at least two resource ids.
        if (TextUtils.isEmpty(board.getMonsterId()) || board.getMonsterLevel() == null) {
            headerHolder.llMonster.setVisibility(View.GONE);
        } else {
            headerHolder.llMonster.setVisibility(View.VISIBLE);

            int[] resIds = MonsterManager.getManager().getResources(board.getMonsterId(), board.getMonsterLevel());

            headerHolder.ivMonster[0].setImageResource(resIds[0]);
            headerHolder.ivMonster[1].setImageResource(resIds[1]);

            // The name becomes a "Name:\n" prefix only before a message; without a message the
            // text view is hidden, so a name alone is never shown. A name A with the message hi
            // displays as "A:\nhi".
            String monster = "";

            if (!TextUtils.isEmpty(board.getMonsterName())) {
                monster = board.getMonsterName() + ":\n";
            }

            if (TextUtils.isEmpty(board.getMonsterMessage())) {
                headerHolder.tvMonsterMessage.setVisibility(View.GONE);
            } else {
                headerHolder.tvMonsterMessage.setVisibility(View.VISIBLE);

                monster += board.getMonsterMessage();
                headerHolder.tvMonsterMessage.setText(monster);
            }
        }
    }

    /**
     * With no listener set, onClick ignores every tap.
     */
    public void setOnBoardPostDetailViewListener(OnBoardPostDetailViewListener onBoardPostDetailViewListener) {
        this.onBoardPostDetailViewListener = onBoardPostDetailViewListener;
    }
}
