/*
 * Lists the products of one order as editable rows and keeps two outside total views in step with
 * them. Each row shows name or model, colour, size, stock, quantity and a price, where an order
 * type of 0 selects the purchase price and any other value the sale price. The plus, minus and
 * delete buttons and the two text watchers write straight into the Product objects and the shared
 * list. Every such change ends in calculateAndRefreshTotalTxt, which recomputes both totals from
 * the whole list.
 */
package com.welrirel.zhijianjxc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.Product;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.H5ConfigStore;
import com.welrirel.zhijianjxc.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Product> list;
    /**
     * 输入框允许的最大数量.
     */
    public static final Integer MAX_PRODUCT_NUM = 100000;

    /**
     * Owned by the caller and overwritten on each total recalculation.
     */
    private TextView textViewTotalMoney_;
    private TextView textViewTotalNumber_;

    private static final String TAG = ProductRecyclerViewAdapter.class.getName();

    public ProductRecyclerViewAdapter(Context context, ArrayList<Product> products_list_view, TextView textViewTotalMoney_, TextView textViewTotalNumber_) {
        this.context = context;
        this.list = products_list_view;
        this.textViewTotalMoney_ = textViewTotalMoney_;
        this.textViewTotalNumber_ = textViewTotalNumber_;
    }


    @Override
    public ProductRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.products_list_view_line, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A non-recyclable holder is kept out of the recycled pool, so it is not handed to another
        // item and the watchers added below stay tied to this row's product.
        holder.setIsRecyclable(false);


        //获取元素
        final Product data = list.get(position);
        // The title field shows the name only when the configured priority is exactly "name"; any
        // other value shows the model.
        if (H5ConfigStore.getPriorityItemTitle().equals("name")) {
            holder.name.setText(data.getName());
        } else {
            holder.name.setText(data.getModel());
        }
        holder.color.setText(data.getColor());
        holder.size.setText(String.valueOf(data.getSize()));
        holder.amount.setText(CommonConst.df.format(data.getAmount()));
        //最后一行获取焦点
        if (getItemCount() == position + 1) {
            holder.layout.setFocusable(true);
            holder.layout.setFocusableInTouchMode(true);
            holder.layout.requestFocus();
        }
        holder.stock.setText(CommonConst.df.format(data.getStock()));
        holder.price.setText(String.valueOf(data.getOrdertype() == 0 ? data.getPurchase_price() : data.getSale_price()));
        holder.pricetxt.setText(data.getOrdertype() == 0 ? R.string.purchase_price_text : R.string.sale_price_text);

        holder.plus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the quantity field before the change, as in the minus and delete
                // handlers.
                holder.amount.setFocusable(true);
                holder.amount.setFocusableInTouchMode(true);
                holder.amount.requestFocus();
                // The stored amount is changed first and the field is rewritten from it; that
                // setText also fires the quantity watcher, which parses the formatted text back
                // into the amount.
                data.setAmount(data.getAmount() + 1);
                holder.amount.setText(CommonConst.df.format(data.getAmount()));
                calculateAndRefreshTotalTxt();

            }
        });
        holder.minus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.amount.setFocusable(true);
                holder.amount.setFocusableInTouchMode(true);
                holder.amount.requestFocus();
                // Minus stops at zero: an amount of 0 is left as it is.
                if (data.getAmount() > 0) {
                    // When serial numbers are kept and there are at least as many as the amount,
                    // the first serial and its matching stock status are dropped so the count does
                    // not exceed the new amount; for example, amount 3 with 3 serials becomes
                    // amount 2 with 2 serials, while amount 3 with 2 serials keeps both.
                    if (data.getProductSnList() != null && data.getProductSnList().size() >= data.getAmount()) {
                        data.getProductSnList().remove(0);
                        data.getStockStatusList().remove(0);
                    }
                    data.setAmount(data.getAmount() - 1);
                }

                holder.amount.setText(CommonConst.df.format(data.getAmount()));
                calculateAndRefreshTotalTxt();
            }
        });
        holder.delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.amount.setFocusable(true);
                holder.amount.setFocusableInTouchMode(true);
                holder.amount.requestFocus();
                new AlertDialog.Builder(context)
                        .setTitle("确认删除?")
                        .setMessage("扫描到的商品货号:   " + data.getName())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The product is removed by object from the shared list, the whole
                                // list is rebound since later positions shift, and the totals are
                                // recomputed without it.
                                list.remove(data);
                                notifyDataSetChanged();
                                calculateAndRefreshTotalTxt();
                            }
                        })
                        .setNegativeButton("返回", null)
                        .show();
            }
        });


        //给数量输入框添加监听器
        holder.amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //文本改变过后执行的动作。
            @Override
            public void afterTextChanged(Editable s) {
                holder.amount.removeTextChangedListener(this);//先移除监听，避免 setText 时重复触发
                String inputStr = s.toString();
                if (inputStr.contains(".")) {//校验小数点
                    //获取小数点下标
                    int tmpIndex = inputStr.indexOf(".");
                    // A trailing dot such as "3." is left for the user to finish; the watcher is
                    // re-added and the stored amount stays as it was.
                    if (tmpIndex == inputStr.length() - 1) {
                        //如果小数点是最后一位，则不进行拦截
                        holder.amount.addTextChangedListener(this);
                        return;
                    } else if ((inputStr.length() - tmpIndex - 1) > H5ConfigStore.getCountDecimalPlaceLimit()) {
                        //如果小数点后有多位，则进行截取！
                        if (H5ConfigStore.getCountDecimalPlaceLimit() == 0) {
                            // With a limit of 0 the text is cut at the dot, so "3.5" becomes "3";
                            // otherwise it keeps the dot plus the allowed digits, so with a limit
                            // of 2, "3.14159" (dot at index 1) becomes substring(0, 4) = "3.14".
                            inputStr = inputStr.substring(0, tmpIndex);
                        } else {
                            inputStr = inputStr.substring(0, tmpIndex + H5ConfigStore.getCountDecimalPlaceLimit() + 1);
                        }
                        // The shortened text is both shown and used below as the new amount.
                        holder.amount.setText(inputStr);
                    }
                }
                if (!TextUtils.isEmpty(inputStr)) {
                    LogUtil.d(TAG, "afterTextChanged: inputStr：" + inputStr);
                    LogUtil.d(TAG, "afterTextChanged: inputStr：" + data.getAmount());
                    //只有当inputStr 有值的时候进行逻辑修改
                    int i = Float.valueOf(inputStr).compareTo(Float.valueOf(MAX_PRODUCT_NUM));
                    LogUtil.d(TAG, "afterTextChanged: " + i);
                    if (i > 0) {
                        //表示输入的inputStr比最大值大
                        holder.amount.setText(MAX_PRODUCT_NUM.toString());
                        data.setAmount(MAX_PRODUCT_NUM.intValue());
                    } else {
                        //给数据赋值
                        data.setAmount(Float.parseFloat(inputStr));
                    }
                    //计算合计金额、数量
                    calculateAndRefreshTotalTxt();
                }
                holder.amount.addTextChangedListener(this);//把监听添加回来
            }
        });

        //给价格输入框添加监听器
        holder.price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //文本改变过后执行的动作。
            @Override
            public void afterTextChanged(Editable s) {

                // Empty text leaves the stored price unchanged. The price is parsed as a float.
                if (!TextUtils.isEmpty(s)) {
                    // The same order type test as in binding decides which price the edited field
                    // feeds.
                    if (data.getOrdertype() == 0) {//采购单
                        data.setPurchase_price(Float.parseFloat(s.toString()));
                    } else {
                        data.setSale_price(Float.parseFloat(s.toString()));
                    }
                    //计算合计金额、数量
                    calculateAndRefreshTotalTxt();
                }
            }
        });
    }

    /**
     * items数量，直接获取 list 的长度 length
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 更新合计
     */
    public void calculateAndRefreshTotalTxt() {
        // Quantities are summed as BigDecimal values built from each float's decimal string, so
        // 0.1 + 0.2, for example, sums to exactly 0.3 rather than picking up binary rounding
        // error.
        BigDecimal big_dec = new BigDecimal(0);
        double total_money_purchase = 0; // 采购的总金额
        double total_money_sale = 0; // 销售的总金额

        for (Product item : list) {
            big_dec = big_dec.add(BigDecimal.valueOf(Double.parseDouble("" + item.getAmount())));

            // Each line adds amount times price to the purchase total or the sale total, according
            // to its own order type.
            if (item.getOrdertype() == 0) {
                total_money_purchase += item.getAmount() * item.getPurchase_price();
            } else { // 销售
                total_money_sale += item.getAmount() * item.getSale_price();
            }


        }
        //要更新 界面上的 textview
        if (total_money_sale == 0) {
            textViewTotalMoney_.setText(CommonConst.df.format(total_money_purchase) + "  ");
        } else {
            textViewTotalMoney_.setText(CommonConst.df.format(total_money_sale) + "  ");
        }
        // Both totals are formatted with CommonConst.df and padded with two spaces.
        textViewTotalNumber_.setText(CommonConst.df.format(big_dec) + "  ");

    }


    /**
     * Looks up the row views once at creation; binding only sets their content and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;

        public TextView name;

        public TextView nametxt;

        public TextView color;

        public TextView colortxt;

        public TextView size;

        public TextView sizetxt;

        public EditText amount;

        public TextView amounttxt;

        public TextView stock;

        public TextView stocktxt;

        public EditText price;

        public TextView pricetxt;

        public Button minus_button;

        public Button plus_button;

        public Button delete_button;


        ViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.productLineLayout);
            name = (TextView) itemView.findViewById(R.id.product_line_name);
            color = (TextView) itemView.findViewById(R.id.product_line_color);
            size = (TextView) itemView.findViewById(R.id.product_line_size);
            amount = (EditText) itemView.findViewById(R.id.product_line_amount);
            stock = (TextView) itemView.findViewById(R.id.product_line_stock);
            price = (EditText) itemView.findViewById(R.id.product_line_price);

            colortxt = (TextView) itemView.findViewById(R.id.product_line_color_text);
            sizetxt = (TextView) itemView.findViewById(R.id.product_line_size_text);
            amounttxt = (TextView) itemView.findViewById(R.id.product_line_amount_text);
            stocktxt = (TextView) itemView.findViewById(R.id.product_line_stock_text);
            pricetxt = (TextView) itemView.findViewById(R.id.product_line_price_text);

            minus_button = (Button) itemView.findViewById(R.id.minus_button);
            plus_button = (Button) itemView.findViewById(R.id.plus_button);
            delete_button = (Button) itemView.findViewById(R.id.delete_button);

        }


    }

}
