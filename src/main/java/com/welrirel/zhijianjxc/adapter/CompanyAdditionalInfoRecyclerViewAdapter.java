/*
 * Shows editable "key:value" strings as checkbox rows, where a row is checked when its text is
 * also in the second list. Both lists are held by reference and changed in place by the delete and
 * edit buttons, so the caller sees those changes. Checking or unchecking a box touches neither
 * list and is only reported through the outside listener. setEnable decides whether the checkboxes
 * can be used and takes effect on the next bind.
 */
package com.welrirel.zhijianjxc.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.util.LogUtil;

import java.util.List;

public class CompanyAdditionalInfoRecyclerViewAdapter extends RecyclerView.Adapter<CompanyAdditionalInfoRecyclerViewAdapter.ViewHolder> {
    private List<String> showCustomAdditionInfoList;
    /**
     * Holds the shown texts that are checked; membership is tested with equals, so an entry must
     * match a shown string exactly.
     */
    private List<String> checkedCustomAdditionInfoList;
    //是否可选
    private boolean isEnable = true;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CompanyAdditionalInfoRecyclerViewAdapter(List<String> showCustomAdditionInfoList,
                                                    List<String> checkedCustomAdditionInfoList) {
        this.showCustomAdditionInfoList = showCustomAdditionInfoList;
        this.checkedCustomAdditionInfoList = checkedCustomAdditionInfoList;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company_additional_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.checkbox.setEnabled(isEnable);
        String text = showCustomAdditionInfoList.get(position);
        holder.checkbox.setText(text);
        holder.checkbox.setChecked(checkedCustomAdditionInfoList.contains(text));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label is read from the button when the event fires, not taken from the bound
                // text, and it reaches the listener as the third argument.
                CharSequence text = buttonView.getText();
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked, (String) text);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting a row also drops its text from the checked list, then rebinds the whole
                // list because the positions after it shift.
                if (checkedCustomAdditionInfoList.contains(text)) {
                    checkedCustomAdditionInfoList.remove(text);
                }
                showCustomAdditionInfoList.remove(text);
                notifyDataSetChanged();
            }
        });
        //修改
        holder.imgUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View updateView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_company_additional_info, null);
                EditText editTextKey = updateView.findViewById(R.id.editTextKey);
                EditText editTextValue = updateView.findViewById(R.id.editTextValue);
                // The text is split at its first ":" into key and value; with no value the field
                // stays empty. Saving rebuilds it as key + ":" + value.
                String[] split = text.split(":", 2);
                editTextKey.setText(split[0]);
                editTextValue.setText(split.length > 1 ? split[1] : "");
                new AlertDialog.Builder(v.getContext()).setTitle("请输入修改后的信息").setView(updateView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = editTextKey.getText().toString() + ":" + editTextValue.getText().toString();
                                // An edit that produces a text already shown is refused with a
                                // toast; this includes saving a row unchanged, since it matches
                                // its own entry.
                                if (showCustomAdditionInfoList.contains(name)) {
                                    Toast.makeText(v.getContext(),"数据重复！",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The old text leaves the checked list, and the new one joins it
                                // only if the row's box is checked at save time, so the checked
                                // state carries over to the renamed entry.
                                if (checkedCustomAdditionInfoList.contains(text)) {
                                    checkedCustomAdditionInfoList.remove(text);
                                }
                                if (holder.checkbox.isChecked()) {
                                    checkedCustomAdditionInfoList.add(name);
                                }
                                // The entry is replaced at the position captured when the row was
                                // bound, and only that row is redrawn.
                                showCustomAdditionInfoList.set(position, name);
                                LogUtil.e("company", "onClick: " + showCustomAdditionInfoList.toString() + "<==>" + checkedCustomAdditionInfoList.toString());
                                notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

    }


    @Override
    public int getItemCount() {
        return showCustomAdditionInfoList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        ImageView imageView;
        ImageView imgUpdate;

        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
            imageView = itemView.findViewById(R.id.imageView);
            imgUpdate = itemView.findViewById(R.id.imgUpdate);
        }

    }

    /**
     * Receives the box, its new state and its label; the caller decides whether to update the
     * checked list.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String buttonText);
    }


}
