/*
 * Shows a list of Bluetooth entries in a RecyclerView, one row per entry with its name, and hands
 * the tapped entry to a single listener set from outside. The adapter reads the list it was given
 * directly, so the caller's later changes to that list appear only after a notify call.
 */
package com.welrirel.zhijianjxc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.Bluetooth;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder> {


  private Context context;
  private ArrayList<Bluetooth> list;
  /**
   * Stays null until setOnClickListener is called; taps made before then are ignored.
   */
  private OnClickListener onClickListener = null;

  public BluetoothDeviceAdapter(Context context, ArrayList<Bluetooth> list) {
    this.context = context;
    this.list = list;
  }

  @NonNull
  @Override
  public BluetoothDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull BluetoothDeviceAdapter.ViewHolder holder, int position) {
    final Bluetooth bluetooth = list.get(position);
    holder.textViewName.setText(bluetooth.getName());
    // The click handler captures this row's entry at bind time, so a holder that is bound again
    // reports its new entry.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onClickListener != null) {
          onClickListener.click(bluetooth);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    TextView textViewName;

    ViewHolder(@NonNull View itemView) {
      super(itemView);
      textViewName = itemView.findViewById(R.id.device_name);
    }

  }

  public void setOnClickListener(OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  public interface OnClickListener {
    void click(Bluetooth bluetooth);
  }
}
