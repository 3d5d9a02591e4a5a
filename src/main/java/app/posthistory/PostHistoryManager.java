/*
 * Holds shared history state in static fields: the file entries with their read flags, the last
 * and first tapped indexes, a selected post, an enabled flag, and a row of image views with their
 * container. loadHistory parses the data file into file entries, and serializeFileBeans writes
 * them back in the same format, so the two must change together. The lists and the container start
 * null, so loadHistory or setFileBeans, resetRowViews and createContainer must run before the
 * methods that use them.
 */
package app.posthistory;

import app.utils.RegexUtils;
import app.utils.StorageUtils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landevex.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.postdata.FileBean;
import app.postdata.LocalPost;

public abstract class PostHistoryManager
{
  private static final String TAG = "g";
  private static ArrayList<FileBean> fileBeans;
  private static ArrayList<ImageView> rowViews;
  private static int lastIndex;
  private static int firstIndex;
  private static boolean enabled;
  private static LocalPost selectedItem = null;
  private static LinearLayout container = null;

  public static void addRowView(ImageView v) {
    rowViews.add(v);
  }

  public static void addToContainer(ImageView v) {
    container.addView(v);
  }

  public static ArrayList<FileBean> getFileBeans() {
    return fileBeans;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static int getLastIndex() {
    return lastIndex;
  }

  public static int getFirstIndex() {
    return firstIndex;
  }

  public static LocalPost getSelectedItem() {
    return selectedItem;
  }

  public static LinearLayout getContainer() {
    return container;
  }

  public static void resetRowViews() {
    rowViews = new ArrayList();
  }

  /**
   * Replaces any earlier container with a new horizontal one sized to its content.
   */
  public static void createContainer(Context c) {
    container = new LinearLayout(c);
    // The right margin is 15 pixels.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(0, 0, 15, 0);
    container.setOrientation(LinearLayout.HORIZONTAL);
    container.setLayoutParams(lp);
  }

  public static void clearRowViews() {
    rowViews.clear();
  }

  public static void setFileBeans(ArrayList<FileBean> value) {
    fileBeans = value;
  }

  public static void setEnabled(boolean b) {
    enabled = b;
  }

  public static void setLastIndex(int idx) {
    lastIndex = idx;
  }

  public static void setFirstIndex(int idx) {
    firstIndex = idx;
  }

  // Entries are separated by "∴", fields by ","
  public static void loadHistory()
    throws IOException
  {
    ArrayList<FileBean> beans = new ArrayList();
    String content = StorageUtils.readText(new File(StorageUtils.getDataDir()));

    // When findGroups gives null, fileBeans becomes an empty list.
    ArrayList<String> arrContents = RegexUtils.findGroups(content, "(.*?)∴");
    if (arrContents != null)
    {
      Log.d(TAG, "arrContents.size(): " + arrContents.size());
      for (int index = 0; index < arrContents.size(); index++)
      {
        // The five groups are id, latitude, longitude, a one-digit status and a one-digit read
        // flag; "p7,35.1,139.2,3,0" gives status 3 and read flag 0. The lazy groups stop at the
        // first comma, so an id cannot contain one.
        ArrayList<String> items = RegexUtils.findGroups(arrContents.get(index), "(.*?),(.*?),(.*?),(\\d),(\\d)");

        FileBean fileBean = new FileBean();
        fileBean.setId(items.get(0));
        fileBean.setLatitude(items.get(1));
        fileBean.setLongitude(items.get(2));
        fileBean.setStatus(Integer.parseInt(items.get(3)));
        fileBean.setReadFlag(Integer.parseInt(items.get(4)));
        beans.add(fileBean);
      }
    }
    // The field is replaced only after every entry parses, so a failure midway leaves the previous
    // entries in place.
    fileBeans = beans;
  }

  public static void setSelectedItem(LocalPost value) {
    selectedItem = value;
  }

  /**
   * Statuses 1 to 5 map to the received, checking, applied, declined and withdrawn labels; any
   * other value gives an empty string.
   */
  public static String getStatusLabel(Context context, int status) {
    String val = "";
    switch (status) {
    case 1:
      val = context.getString(R.string.post_status_received); break;
    case 2:
      val = context.getString(R.string.post_status_checking); break;
    case 3:
      val = context.getString(R.string.post_status_applied); break;
    case 4:
      val = context.getString(R.string.post_status_declined); break;
    case 5:
      val = context.getString(R.string.post_status_withdrawn); break;
    }
    return val;
  }

  /**
   * Only posted types 1 and 2 have labels; others give an empty string.
   */
  public static String getPostedTypeLabel(Context context, int postedType) {
    String val = "";
    switch (postedType) {
    case 1:
      val = context.getString(R.string.post_type_park); break;
    case 2:
      val = context.getString(R.string.post_type_close); break;
    }
    return val;
  }

  public static String serializeFileBeans()
  {
    // An empty list gives an empty string, which markAsRead in the adapter treats as nothing to
    // save.
    if (fileBeans.size() == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (FileBean fileBean : fileBeans)
    {
      sb.append(fileBean.getId());
      sb.append(",");
      sb.append(fileBean.getLatitude());
      sb.append(",");
      sb.append(fileBean.getLongitude());
      sb.append(",");
      sb.append(fileBean.getStatus());
      sb.append(",");
      sb.append(fileBean.getReadFlag());
      // Every entry, the last one included, ends with ∴, matching the pattern loadHistory splits
      // on.
      sb.append("∴");
    }
    return sb.toString();
  }
}
