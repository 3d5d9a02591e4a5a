/*
 * Fills one shared info-window view from a marker's title and snippet and hands it to the map as
 * the whole window. The snippet holds either address&index=ids& or addressIds:ids, and an optional
 * &color=N picks the address text colour.
 */
package map;

import app.utils.RegexUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.landevex.android.R;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private View infoView;
    private Context context;

    public MarkerInfoWindowAdapter(Context context, View infoView) {
        this.infoView = infoView;
        this.context = context;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here lets the map use the view from getInfoWindow for the entire window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        fillInfoWindow(marker, infoView);
        return infoView;
    }

    private void fillInfoWindow(Marker marker, View view) {
        // Add Marker Title
        String title = marker.getTitle();
        TextView tvTitle = view.findViewById(R.id.title);
        // The same view serves every marker, so each field is cleared first; a null title leaves
        // the title blank.
        tvTitle.setText("");
        if (title != null)
            tvTitle.setText(title);

        // parse snippet
        String snippet = marker.getSnippet();
        String address = "", ids = "";
        TextView tAddress = view.findViewById(R.id.address);
        TextView tIds = view.findViewById(R.id.ids);
        tAddress.setText("");
        // With a null snippet the address stays empty, ids show -1, and the address colour keeps
        // whatever the previous marker set.
        tIds.setText("-1");
        if (snippet != null) {
            // A non-empty match for the text before &index= selects the first format; otherwise
            // the Ids: format is parsed.
            if (!RegexUtils.extractMatch(snippet, "(.*?)&index=", false).equals("")) {
                address = RegexUtils.extractMatch(snippet, "(.*?)&index", false);
                ids = RegexUtils.extractMatch(snippet, "&index=(.*?)&", false);
            } else {
                address = RegexUtils.extractMatch(snippet, "(.*?)Ids:", false);
                ids = RegexUtils.extractMatch(snippet, "Ids:(.*)", false);
            }
            tAddress.setText(address);
            tIds.setText(ids);

            // Select text color
            String colorCode = RegexUtils.extractMatch(snippet, "&color=(\\d+)", false);
            // Code 1 gives marker_white, 2 gives marker_in_red and 3 gives your_marker; a missing
            // or other code, such as 4, falls back to font_color_tdisk.
            switch (colorCode) {
                case "1":
                    tAddress.setTextColor(ContextCompat.getColor(context, R.color.marker_white));
                    break;
                case "2":
                    tAddress.setTextColor(ContextCompat.getColor(context, R.color.marker_in_red));
                    break;
                case "3":
                    tAddress.setTextColor(ContextCompat.getColor(context, R.color.your_marker));
                    break;
                default:
                    tAddress.setTextColor(ContextCompat.getColor(context, R.color.font_color_tdisk));
            }
        }
    }
}
