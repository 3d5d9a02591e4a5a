/*
 * Binds the local post list to rows of a history list and opens a detail screen when a row is
 * tapped. Each row takes its read flag from the file entries held by PostHistoryManager, picks a
 * title, subtitle, unread marker and background, and installs a touch listener. A tap records the
 * row as last and first index in PostHistoryManager, marks its file entries read and saves them,
 * then launches PostHistoryInfoActivity through the given launcher. setItems must be called before
 * the list asks for rows, since the count reads the list directly.
 */
package app.posthistory;

import app.utils.DialogHelper;
import app.utils.StorageUtils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.landevex.android.R;
import com.landevex.android.posthistory.PostHistoryInfoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.postdata.FileBean;
import app.postdata.LocalPost;

public class PostHistoryListAdapter
  extends BaseAdapter
{
  private static final String TAG = "a";
  private static boolean DEBUG;
  private ArrayList<LocalPost> items;
  private Context c;
  private LayoutInflater inflater;
  /**
   * Set by the touch listener: pressed on lift, moved on cancel; both are cleared on each new
   * press.
   */
  boolean pressed;
  boolean moved;
  private ActivityResultLauncher<Intent> launcher;

  private static void logDebug(String message) {
    if (DEBUG) {
      Log.d("ExampleApp#" + TAG, message);
    }
  }

  private static class ViewHolder {
    ImageView thumbnail;
    TextView titleView;
    TextView subtitleView;
  }

  public PostHistoryListAdapter(Context ctx, ActivityResultLauncher<Intent> l) {
    this.c = ctx;
    this.launcher = l;
    this.inflater = ((LayoutInflater)this.c.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  /**
   * The last tapped row gets the first color. Other rows get the third color when rowFlag is 0
   * and the second color for any other value.
   */
  private void setRowBackground(LinearLayout ll, final int position, final int lastIndex, final int rowFlag)
  {
    int colorSelected = ContextCompat.getColor(this.c, R.color.posthistory_row_selected);
    int colorError = ContextCompat.getColor(this.c, R.color.posthistory_row_error);
    int colorNormal = ContextCompat.getColor(this.c, R.color.white);

    // For position 3 with lastIndex 3 the row gets the selected color whatever rowFlag is; with
    // lastIndex 5 and rowFlag 1 it gets the error color.
    ll.setBackgroundColor(lastIndex == position ? colorSelected : rowFlag == 0 ? colorNormal : colorError);
  }

  // Marks every file entry sharing the id as read and saves the list
  private void markAsRead(int position) {
    try {
      String id = this.items.get(position).getPostId();
      for (FileBean fileBean :
           PostHistoryManager.getFileBeans()) {
        if (fileBean.getId().equals(id)) {
          fileBean.setReadFlag(1);
        }
      }

      // An empty serialization means there are no entries, so nothing is written; otherwise the
      // whole serialized list is written to the data file.
      if (!PostHistoryManager.serializeFileBeans().equals(""))
      {
        StorageUtils.writeText(new File(StorageUtils.getDataDir()), PostHistoryManager.serializeFileBeans(), false);
      }
    } catch (IOException ioe) {
      String title = this.c.getString(R.string.alert_o56).concat(this.c.getString(R.string.pub_please_again));
      DialogHelper.showDialog(this.c, R.string.alert_o22, title, "posthistory->ListAdapter", "updateAlreadyRead()", "", "既読に更新 -> ファイル書き込みでエラー\n" + ioe.getMessage(), "", false);
    }
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    // A view is inflated only when none is recycled; its holder is stored as the tag so recycled
    // views skip the lookups.
    if (convertView == null) {
      if (getCount() == 0) {
        convertView = this.inflater.inflate(R.layout.posthistory_row_empty, null);
      } else {
        convertView = this.inflater.inflate(R.layout.posthistory_row, null);

        viewHolder = new ViewHolder();
        viewHolder.thumbnail = convertView.findViewById(R.id.posthistory_unread);
        viewHolder.titleView = convertView.findViewById(R.id.posthistory_title);
        viewHolder.subtitleView = convertView.findViewById(R.id.posthistory_subtitle);
        convertView.setTag(viewHolder);
      }
    } else {
      viewHolder = (ViewHolder)convertView.getTag();
    }
    final LocalPost historyBean = this.items.get(position);
    if (getCount() != 0)
    {
      // Unmatched entries count as already read
      int fileReadFlag = 1;
      // The first entry with a matching post id decides the flag; later duplicates are ignored
      // because of the break.
      for (FileBean fileBean : PostHistoryManager.getFileBeans()) {
        if (fileBean.getId()
          .equals(historyBean.getPostId())) {
          fileReadFlag = fileBean.getReadFlag();
          logDebug("fileBean.id: " + fileBean.getId() + ", historyBean.id: " + historyBean.getPostId() + ", fileReadFlag: " + fileReadFlag);
          break;
        }
      }
      // 0 only for rows of posts that went out without error
      int flag = 1;
      // A row counts as sent only when the error code is 0 and the message is empty; any other mix
      // shows the error layout.
      if ((historyBean.getErrorCode() == 0) && (historyBean.getErrorMessage().equals("")))
      {
        // Posted type 0 gets the same title as an error row.
        if (historyBean.getPostedType() == 0) {
          viewHolder.thumbnail.setVisibility(View.INVISIBLE);
          viewHolder.titleView.setText(this.c.getString(R.string.posthistory_error_title));
          viewHolder.subtitleView.setText(this.c.getString(R.string.posthistory_error_detail));
        }
        else {
          flag = 0;
          // The thumbnail appears only for unread rows.
          viewHolder.thumbnail.setVisibility(fileReadFlag == 0 ? View.VISIBLE : View.INVISIBLE);
          String title = historyBean.getTitle();
          // The title text "null" stands for a missing title and is replaced by the status label,
          // so status 3 shows the applied label.
          viewHolder.titleView.setText(title.equals("null") ? PostHistoryManager.getStatusLabel(this.c, historyBean.getStatus()) : title);
          title = !historyBean.getAddress().equals("null") ? historyBean.getAddress() : "";
          viewHolder.subtitleView.setText(title);
        }
      } else {
        viewHolder.thumbnail.setVisibility(View.INVISIBLE);
        viewHolder.titleView.setText(this.c.getString(R.string.posthistory_error_title));

        // The code follows the message in brackets, so message "Timeout" with code 504 reads
        // "Timeout[504]".
        String subtitle = historyBean.getErrorMessage().concat("[");
        subtitle = subtitle + historyBean.getErrorCode() + "]";
        viewHolder.subtitleView.setText(subtitle);
      }

      final LinearLayout layout = convertView.findViewById(R.id.posthistory_row_layout);

      // Copied into final locals so the touch listener keeps the values from this binding.
      final int rowFlag = flag;

      setRowBackground(layout, position, PostHistoryManager.getLastIndex(), rowFlag);

      final int readFlag = fileReadFlag;

      convertView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
            PostHistoryListAdapter.this.pressed = false;
            PostHistoryListAdapter.this.moved = false;
            layout.setBackgroundColor(ContextCompat.getColor(PostHistoryListAdapter.this.c, R.color.posthistory_row_pressed));
            break;
          case MotionEvent.ACTION_UP:
            PostHistoryListAdapter.this.pressed = true;
            // The last index is set before repainting, so setRowBackground picks the selected
            // color for this row.
            PostHistoryManager.setLastIndex(position);
            PostHistoryListAdapter.this.setRowBackground(layout, position, PostHistoryManager.getLastIndex(), rowFlag);
            PostHistoryManager.setFirstIndex(position);
            // readFlag is the value seen when the row was bound, so only rows unread at that point
            // are marked and saved.
            if (readFlag == 0) {
              PostHistoryListAdapter.this.markAsRead(position);
            }

            // Rebinding all rows moves the selected color off the previous row and, after a
            // successful mark, hides this row's unread marker.
            PostHistoryListAdapter.this.notifyDataSetChanged();

            Intent i = new Intent(PostHistoryListAdapter.this.c, PostHistoryInfoActivity.class);
            i.putExtra("key_intent_post_history_info", PostHistoryListAdapter.this.items.get(position));
            PostHistoryListAdapter.this.launcher.launch(i);
            break;
          case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture, such as a scroll taking over, restores the normal or selected
            // background without opening anything.
            PostHistoryListAdapter.this.moved = true;
            PostHistoryListAdapter.this.setRowBackground(layout, position, PostHistoryManager.getLastIndex(), rowFlag);
          }

          // Returning true consumes every event, so the row's own click handling never runs; taps
          // are handled only here.
          return true;
        }
      });
    }
    notifyDataSetChanged();
    return convertView;
  }

  public void setItems(ArrayList<LocalPost> items) {
    this.items = items;
  }
}
