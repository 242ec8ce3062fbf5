/*
 * Keeps an editable list of colored text labels for a RecyclerView and converts it to and from a
 * JSON array string. Entries are loaded in bulk by setFromJsonArrayString, appended by addLabel,
 * and removed through each row's remove button. After each change the RecyclerView is notified and
 * the optional listener learns whether any label remains. Binding copies an entry's text,
 * lowercased, and its two colors into the row holder's single text view.
 */
package com.telnoria.squeaks.ui.listview.message;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.fragment.message.FragmentChangeListener;
import com.telnoria.squeaks.utility.ColorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageLabelViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  public MessageLabelViewAdapter() {}

  /**
   * One label's text plus text and background colors as packed ints; it round-trips through a JSON
   * object with the keys text, color and backgroundColor.
   */
  public class LabelEntry
  {
    private static final String JSON_FIELD_TEXT = "text";
    private static final String JSON_FIELD_COLOR = "color";
    private static final String JSON_FIELD_BACKGROUND_COLOR = "backgroundColor";

    private String _text;
    private int _textColor;
    private int _bgColor;

    String getText() { return _text; }
    int getTextColor() { return _textColor; }
    int getBackgroundColor() { return _bgColor; }

    LabelEntry(String text, int textColor, int bgColor)
    {
      _text = text;
      _textColor = textColor;
      _bgColor = bgColor;
    }

    /**
     * Keys missing from the object read as optString's empty string, and the two color strings are
     * turned into ints by ColorHelper.
     */
    LabelEntry(JSONObject labelEntryJson)
    {
      _text = labelEntryJson.optString(JSON_FIELD_TEXT);
      _textColor = ColorHelper.parseColor(labelEntryJson.optString(JSON_FIELD_COLOR));
      _bgColor = ColorHelper.parseColor(labelEntryJson.optString(JSON_FIELD_BACKGROUND_COLOR));
    }

    JSONObject toJsonObject()
    {
      JSONObject json = new JSONObject();

      try
      {
        json.put(JSON_FIELD_TEXT, _text);
        // Masks off the alpha byte and writes six hex digits, e.g. 0xFF336699 becomes "#336699",
        // so alpha is not stored in the JSON.
        String textColor = String.format("#%06X", (0xFFFFFF & _textColor)).toUpperCase();
        json.put(JSON_FIELD_COLOR, textColor);
        String bgColor = String.format("#%06X", (0xFFFFFF & _bgColor)).toUpperCase();
        json.put(JSON_FIELD_BACKGROUND_COLOR, bgColor);
      }
      catch (JSONException e)
      {
        // On failure the partly filled object is still returned, so the caller always gets a
        // non-null object.
        Log.e("MLVA.LE", "toJsonObject: A JSON error occurred.", e);
      }

      return json;
    }
  }

  private FragmentChangeListener _fragmentChangeListener;
  public void setFragmentChangeListener(FragmentChangeListener listener)
  {
    _fragmentChangeListener = listener;
  }
  /**
   * isContent is true while at least one label remains.
   */
  private void notifyFragmentChangeListeners(boolean isContent)
  {
    if (_fragmentChangeListener != null)
      _fragmentChangeListener.onFragmentChange(isContent);
  }

  private List<LabelEntry> _labelEntries = new ArrayList<>();

  /**
   * Returns null instead of "[]" when there are no labels.
   */
  public String getLabelsJsonArrayString()
  {
    if (_labelEntries.size() == 0)
      return null;

    JSONArray jsonArray = new JSONArray();

    for (LabelEntry entry : _labelEntries)
      jsonArray.put(entry.toJsonObject());

    return jsonArray.toString();
  }

  /**
   * The list is cleared before parsing, so a parse error leaves only the entries read before it;
   * the error is logged, and the view and listener are still notified.
   */
  public void setFromJsonArrayString(String labels)
  {
    _labelEntries.clear();
    JSONArray jsonArray;

    try
    {
      jsonArray = new JSONArray(labels);

      for (int i = 0; i < jsonArray.length(); i++)
      {
        LabelEntry labelEntry = new LabelEntry(jsonArray.getJSONObject(i));
        _labelEntries.add(labelEntry);
      }
    }
    catch (JSONException e)
    {
      Log.e("MLVA.LE", "toJsonObject: A JSON error occurred.", e);
    }

    notifyDataSetChanged();
    notifyFragmentChangeListeners((_labelEntries.size() > 0));
  }

  /**
   * There is only one row type, so every row is inflated from vh_label_add.
   */
  @Override
  public RecyclerView.ViewHolder
  onCreateViewHolder(ViewGroup viewGroup, int i)
  {
    RecyclerView.ViewHolder vh;

    View root = LayoutInflater
      .from(viewGroup.getContext())
      .inflate(R.layout.vh_label_add, viewGroup, false);

    vh = new LabelHolder(root);

    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int i)
  {
    if (!(vh instanceof LabelHolder))
      return;

    // The position indexes _labelEntries directly, matching getItemCount.
    LabelEntry source = _labelEntries.get(i);

    if (source == null)
      return;

    LabelHolder lHolder = (LabelHolder)vh;

    lHolder.setLabelText(source.getText());
    lHolder.setLabelTextColor(source.getTextColor());
    lHolder.setLabelBackgroundColor(source.getBackgroundColor());
  }

  @Override
  public int getItemCount()
  {
    return _labelEntries.size();
  }

  public void addLabel(String text, int textColor, int bgColor)
  {
    _labelEntries.add(new LabelEntry(text, textColor, bgColor));

    // The new entry is appended, so its position is size minus one; e.g. with two labels already
    // present, the third is inserted at position 2.
    notifyItemInserted(_labelEntries.size() - 1);
    notifyFragmentChangeListeners((_labelEntries.size() > 0));
  }

  /**
   * Reads the holder's position at click time rather than at bind time, so the right entry is
   * removed even after earlier rows have shifted; NO_POSITION means the row is no longer bound to
   * data.
   */
  private void onRemoveButtonClicked(LabelHolder holder)
  {
    int position = holder.getAdapterPosition();

    if (position == RecyclerView.NO_POSITION)
      return;

    _labelEntries.remove(position);
    notifyItemRemoved(position);
    notifyFragmentChangeListeners((_labelEntries.size() > 0));
  }

  public class LabelHolder extends RecyclerView.ViewHolder
  {
    private TextView _labelView;

    /**
     * Only the displayed text is lowercased; the stored entry keeps its case for JSON output.
     */
    void setLabelText(String text)
    {
      if (_labelView == null)
        return;

      _labelView.setText(text.toLowerCase());
    }

    void setLabelTextColor(int color)
    {
      if (_labelView == null)
        return;

      _labelView.setTextColor(color);
    }

    /**
     * mutate() gives this view its own drawable state, so recoloring does not spill into other
     * rows that share the same background resource. Only shape, gradient and plain color
     * backgrounds are recolored; any other background is left unchanged.
     */
    void setLabelBackgroundColor(int color)
    {
      if (_labelView == null)
        return;

      Drawable unwrappedDrawable = _labelView.getBackground();
      Drawable wrappedDrawable = unwrappedDrawable.mutate();

      if (wrappedDrawable instanceof ShapeDrawable)
      {
        ((ShapeDrawable)wrappedDrawable).getPaint().setColor(color);
      }
      else if (wrappedDrawable instanceof GradientDrawable)
      {
        ((GradientDrawable)wrappedDrawable).setColor(color);
      }
      else if (wrappedDrawable instanceof ColorDrawable)
      {
        ((ColorDrawable)wrappedDrawable).setColor(color);
      }
    }

    /**
     * The remove listener is attached once per holder and passes the holder itself, so the
     * position is resolved when the click happens.
     */
    LabelHolder(View itemView)
    {
      super(itemView);

      _labelView = itemView.findViewById(R.id.vhla_text);

      itemView
        .findViewById(R.id.vhla_button_remove)
        .setOnClickListener(view -> onRemoveButtonClicked(this));
    }
  }
}
