/*
 * Lists grouping rows, each with a movement count and a check box that flips with a two-part
 * animation. Tapping the box starts the first animation. A shared listener then swaps the box
 * image and starts the second animation. When the second animation begins, the listener toggles
 * the row's checked state, refreshes the list and tells the activity through
 * IOnItemCheckedChanged. The two animations and ivFlip are shared by all rows, and each tap
 * re-registers the listener for the tapped item.
 */
package it.normelor.pod.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.models.Agrupador;

import java.util.List;

public class AgrupadorRowAdapter extends BaseAdapter {
  public boolean isActionModeShowing;
  public List<Agrupador> items;
  public ActionMode mMode;
  /**
   * Loaded once and shared by every row, so only the most recent setAnimListners call decides
   * which item a flip changes.
   */
  Animation animation1, animation2;
  /**
   * Holds the image view of the most recently tapped box; the animation listener draws on it.
   */
  ImageView ivFlip;
  Context context;
  private LayoutInflater inflater;
  private IOnItemCheckedChanged onItemCheckedChangedCallBack;

  public AgrupadorRowAdapter(Context context, List<Agrupador> items, Activity activity) {
    this.context = context;
    this.items = items;

    inflater = LayoutInflater.from(context);

    animation1 = AnimationUtils.loadAnimation(context, R.anim.to_middle);
    animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);

    isActionModeShowing = false;
    // Verify if the Activity implements the calback interface
    try {
      // The cast fails at construction, not at the first check change, when the activity passed in
      // lacks the interface.
      onItemCheckedChangedCallBack = (IOnItemCheckedChanged) activity;
    } catch (ClassCastException e) {
      // Throw an exception if the Activity does not implement the interface
      throw new ClassCastException(activity.toString() + " debe implementar la intefaz");
    }

  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Agrupador getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    if (convertView == null) {

      convertView = inflater.inflate(R.layout.row_agrupador, parent, false);

      holder = new ViewHolder();

      holder.TotalMovimientos = (TextView) convertView.findViewById(R.id.tvCantidadMovimientos);
      holder.Agrupador = (TextView) convertView.findViewById(R.id.tvAgrupador);
      holder.selectBox = (ImageView) convertView.findViewById(R.id.selectBox);
      convertView.setTag(holder);

    } else {

      holder = (ViewHolder) convertView.getTag();
    }

    final Agrupador obj = getItem(position);

    holder.TotalMovimientos.setText("Total de movimientos: " + obj.CantidadMovimientos);
    holder.Agrupador.setText(obj.Valor + "");
    // The position is kept as a string tag so the click handler can look up the item for whichever
    // row this recycled view now shows.
    holder.selectBox.setTag(position + "");
    holder.selectBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ivFlip = (ImageView) v;
        ivFlip.clearAnimation();
        ivFlip.setAnimation(animation1);
        ivFlip.startAnimation(animation1);
        setAnimListners(items.get(Integer.parseInt(v.getTag().toString())));
      }
    });

    // The checked look is redrawn from the model on every bind, so the notifyDataSetChanged after
    // a toggle is what makes the new state appear in recycled views.
    if (obj.isChecked()) {
      holder.selectBox.setImageResource(R.drawable.ch_checked);
      convertView.setBackgroundColor(context.getResources().getColor(R.color.list_highlight));
    } else {
      holder.selectBox.setImageResource(R.drawable.ch_unchecked_w);
      convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_selector));
    }

    return convertView;

  }

  public void setAnimListners(final Agrupador obj) {

    Animation.AnimationListener animListener = new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

        // The first half swaps the image to the opposite of the current state before the model
        // changes, then chains the second half.
        if (animation == animation1) {

          if (obj.isChecked()) {

            ivFlip.setImageResource(R.drawable.ch_unchecked_w);

          } else {
            ivFlip.setImageResource(R.drawable.ch_checked);
          }

          ivFlip.clearAnimation();
          ivFlip.setAnimation(animation2);
          ivFlip.startAnimation(animation2);

        } else {

          // The model toggles only when the second half starts. For example, an unchecked item
          // shows the checked image during the first half and becomes checked here.
          obj.setIsChecked(!obj.isChecked());
          setActionMode();
          onItemCheckedChangedCallBack.onItemCheckedChanged(obj);


        }

      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      private void setActionMode() {
        notifyDataSetChanged();
      }

    };

    animation1.setAnimationListener(animListener);
    animation2.setAnimationListener(animListener);

  }

  public interface IOnItemCheckedChanged {
    public void onItemCheckedChanged(Agrupador row);
  }

  static class ViewHolder {

    TextView Agrupador, TotalMovimientos;
    ImageView selectBox;
  }
}
