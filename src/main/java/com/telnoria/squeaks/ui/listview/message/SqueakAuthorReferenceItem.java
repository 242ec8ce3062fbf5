/*
 * Builds one ListView row that shows an attached file's name with a delete icon; tapping the icon
 * asks the parent authoring activity to remove that file by name. A passed-in convertView is
 * reused, otherwise li_asa_reference is inflated, and child views are found through
 * ViewHolder.get.
 */
package com.telnoria.squeaks.ui.listview.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.activity.SqueakAuthorActivity;
import com.telnoria.squeaks.ui.listview.ListViewItem;
import com.telnoria.squeaks.ui.listview.ViewHolder;

public class SqueakAuthorReferenceItem implements ListViewItem
{
  private SqueakAuthorActivity _parentActivity;
  private String _filename;

  public SqueakAuthorReferenceItem(SqueakAuthorActivity parentActivity, String filename)
  {
    _parentActivity = parentActivity;
    _filename = filename;
  }

  @Override
  public View getView(View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.li_asa_reference, null);
    }

    TextView tv_filename = ViewHolder.get(convertView, R.id.squeak_author_attached_filename_field);
    tv_filename.setText(_filename);

    ImageView iv_delete = ViewHolder.get(convertView, R.id.squeak_author_file_delete_button);
    // The listener is replaced on every call, so a recycled row deletes this item's file and not
    // the one it showed before.
    iv_delete.setOnClickListener((view) -> _parentActivity.removeFileFromList(_filename));

    return convertView;
  }
}
