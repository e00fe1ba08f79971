/*
 * Shows each bill as a row that expands to reveal more detail, lets the user pay an unpaid bill
 * through a listener the host sets, and downloads the bill's document as a PDF. Binding fills the
 * texts from BillPaymentData, with amounts fixed to two decimals and dates rewritten as
 * day/month/year. It restores each row's expanded state from the item's isExpanded flag and
 * switches the pay button between a paid look and an unpaid look. A download tap stores the
 * document URL and name in fields, and the download starts at once when the storage check passes,
 * or later in onRequestPermissionsResult after a grant. StartDocumentDownload fetches the file on
 * a background thread and shows its progress in a dialog.
 */
package module.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import module.bin.BillPayment.BillPaymentData;
import module.blu.AppUtility;
import module.data.ApplicationPrefs;
import module.permission.PermissionUtility;
import module.utils.LogUtil;
import module.blu.ServerHelper;

/**
 * An adapter is not an Activity, so onRequestPermissionsResult runs only when the host passes
 * permission results on to it.
 */
public class BillListRecyclerAdapter extends RecyclerView.Adapter<BillListRecyclerAdapter.ViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Used to inflate rows, to check storage permission and to host the progress dialog and the
     * toasts.
     */
    private Activity context;
    /**
     * Backing list, read by position; the only thing the adapter writes to its items is the
     * isExpanded flag.
     */
    private List<BillPaymentData> billPaymentData;
    private ApplicationPrefs prefs;
    private OnButtonClickListener onButtonClickListener;
    /**
     * URL and name of the bill last tapped for download, shared by the tap handler and
     * onRequestPermissionsResult. A later tap overwrites both, so at most one download can wait
     * for permission at a time.
     */
    private String documentURL;
    private String documentName;

    public BillListRecyclerAdapter(Activity context, List<BillPaymentData> billPaymentData)
    {
        this.context = context;
        this.billPaymentData = billPaymentData;
        this.prefs = ApplicationPrefs.getInstance(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bill_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        BillPaymentData currentBillData = billPaymentData.get(i);
        viewHolder.tvBillNO.setText(currentBillData.bill_no);
        viewHolder.tvBillName.setText(currentBillData.bill_data.name);
        viewHolder.tvArrearsAmount.setText(getFormattedAmount(currentBillData.arrear_amount));
        viewHolder.tvBillAmount.setText(getFormattedAmount(currentBillData.total_amount));
        viewHolder.tvPaidAmount.setText(getFormattedAmount(currentBillData.paid_amount));
        viewHolder.tvFromDate.setText(getFormattedDate(currentBillData.bill_data.from_date));
        viewHolder.tvToDate.setText(getFormattedDate(currentBillData.bill_data.to_date));
        viewHolder.tvDueDate.setText(getFormattedDate(currentBillData.bill_data.due_date));

        viewHolder.inVisibleLayout.setVisibility(View.GONE);

        // Expanded state lives on the item rather than the holder, so a recycled holder shows the
        // state of the bill it now displays, not the one it showed before.
        if(billPaymentData.get(i).isExpanded){
            viewHolder.inVisibleLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.inVisibleLayout.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The toggle reads the current visibility and writes the new state to the item at
                // the holder's current adapter position, so the flag follows the bill even if rows
                // have moved since binding.
                if (viewHolder.inVisibleLayout.getVisibility() == View.GONE) { // first click

                    billPaymentData.get(viewHolder.getAdapterPosition()).isExpanded = true;
                    viewHolder.inVisibleLayout.setVisibility(View.VISIBLE);
                } else { // 2nd click
                    billPaymentData.get(viewHolder.getAdapterPosition()).isExpanded = false;
                    viewHolder.inVisibleLayout.setVisibility(View.GONE);
                }
            }
        });

        viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is the server's base path plus the item's bill_file. Both fields are set
                // before the permission check, so onRequestPermissionsResult can still use them if
                // the check fails.
                documentURL = ServerHelper.DOCUMENT_BASE_PATH + billPaymentData.get(viewHolder.getAdapterPosition()).bill_file;
                documentName = billPaymentData.get(viewHolder.getAdapterPosition()).bill_data.name;

                if (PermissionUtility.checkWriteStoragePermission(context)) {
                    if(documentURL.trim().length() > 0) {
                        new StartDocumentDownload().execute(documentURL, documentName);
                    }
                }

            }
        });

        // A bill counts as paid when its paid amount, rounded to two decimals, is anything but
        // 0.00. For example, a paid_amount of 0.004 formats to "0.00", so that row keeps an active
        // pay button.
        if(!getFormattedAmount(billPaymentData.get(i).paid_amount).equalsIgnoreCase("0.00"))
        {
            viewHolder.btnPay.setText("✓ Paid");
            viewHolder.btnPay.clearFocus();
            viewHolder.btnPay.setEnabled(false);
            viewHolder.btnPay.setClickable(false);
            // setBackgroundColor replaces the button's background drawable, which is why the
            // holder keeps the inflated one for unpaid rows.
            viewHolder.btnPay.setBackgroundColor(Color.parseColor("#D4D4D4"));
            viewHolder.btnPay.setTextColor(Color.parseColor("#32A932"));
            viewHolder.tvTextBillAmount.setText("Paid Amount");
        }else {
            // A recycled holder may have been disabled by a paid bill, so unpaid rows re-enable
            // the button and give back its text and colours.
            viewHolder.btnPay.setText(R.string.bill_pay);
            viewHolder.btnPay.setEnabled(true);
            viewHolder.btnPay.setClickable(true);
            viewHolder.btnPay.setBackground(viewHolder.payBackground);
            viewHolder.btnPay.setTextColor(viewHolder.payTextColors);
            viewHolder.tvTextBillAmount.setText("Bill Amount");
        }

        // A disabled button delivers no clicks, so only unpaid rows reach the listener. The
        // position passed is the one at click time, and with no listener set the tap does nothing.
        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onButtonClickListener != null)
                {
                    onButtonClickListener.onButtonClicked(v, viewHolder.getAdapterPosition());
                }

            }
        });


    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
    {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Called with the tapped pay button and the row's adapter position, which indexes the list
     * passed to the constructor.
     */
    public interface OnButtonClickListener
    {
        void onButtonClicked(View view, int position);
    }

    /**
     * Formats the current time with the given pattern in the device's default locale, logs the
     * result and returns it.
     */
    @SuppressLint("SimpleDateFormat")
    private String getTransactionID()
    {
        String dateFormat = "yyyymmddhhmmss";
        Date date = Calendar.getInstance().getTime();

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        String todayTemp = formatter.format(date);
        LogUtil.debug("Transaction Id = " + todayTemp);

        return todayTemp;
    }




    /**
     * Looks up the row's views once, when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder  {
        TextView tvBillNO, tvBillName, tvArrearsAmount, tvFromDate, tvToDate, tvDueDate, tvBillAmount,tvPaidAmount,tvTextBillAmount;
        Button btnPay;
        Drawable payBackground;
        ColorStateList payTextColors;
        ImageView imgDownload;
        LinearLayout visibleLayout, inVisibleLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvBillNO = itemView.findViewById(R.id.tv_bill_no);
            tvBillName = itemView.findViewById(R.id.tv_bill_name);
            tvArrearsAmount = itemView.findViewById(R.id.tv_arrears_amount);
            tvFromDate = itemView.findViewById(R.id.tv_from_date);
            tvToDate = itemView.findViewById(R.id.tv_to_date);
            tvDueDate = itemView.findViewById(R.id.tv_due_date);
            tvBillAmount = itemView.findViewById(R.id.tv_bill_amount);
            tvPaidAmount = itemView.findViewById(R.id.tv_paid_amount);
            tvTextBillAmount=itemView.findViewById(R.id.tv_text_bill_amount);
            btnPay = itemView.findViewById(R.id.btn_pay);
            // The button's inflated background and text colours are captured before any bind
            // changes them, so the unpaid branch of onBindViewHolder can restore them.
            payBackground = btnPay.getBackground();
            payTextColors = btnPay.getTextColors();
            imgDownload = itemView.findViewById(R.id.download_image);

            visibleLayout = itemView.findViewById(R.id.bill_list_visible_linear_layout);
            inVisibleLayout  = itemView.findViewById(R.id.bill_list_invisible_linear_layout);

        }
    }

    /**
     * Rewrites a yyyyMMdd date as dd/MM/yyyy. Text that cannot be parsed is logged and returned
     * unchanged, so the row shows the raw value; both formats use the device's default locale.
     */
    @SuppressLint("SimpleDateFormat")
    private String getFormattedDate(String date)
    {
        SimpleDateFormat curFormate = new SimpleDateFormat("yyyyMMdd");
        Date dateObj = null;

        try {
            dateObj = curFormate.parse(date);
            SimpleDateFormat postFormate = new SimpleDateFormat("dd/MM/yyyy");
            return postFormate.format(dateObj);
        } catch(ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Rounds to at most two decimals with DecimalFormat, then parses that text back and prints it
     * with exactly two decimals. For example, 1234.5 becomes "1234.5" and then "1234.50", and
     * 2.456 becomes "2.46" both times. US symbols and a pattern without grouping keep the
     * intermediate text in a form Double.parseDouble accepts on any device locale, and the final
     * Locale.US keeps the "." that the paid check compares against.
     */
    @SuppressLint("DefaultLocale")
    private String getFormattedAmount(Double amount)
    {
        DecimalFormat precision = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return String.format(Locale.US, "%.2f", Double.parseDouble(precision.format(amount)));
    }



    /**
     * Returns the size of the backing list, and 0 when it is empty.
     */
    @Override
    public int getItemCount() {
        if(billPaymentData.size() >0){
            return billPaymentData.size();
        }
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        LogUtil.debug("permission check = 1");

        // Only the first grant result is checked. The paid tab asks with REQUEST_WRITE_STORAGE too,
        // so an answer is taken only while a tapped bill waits for it, and then the wait ends.
        if (requestCode == PermissionUtility.REQUEST_WRITE_STORAGE && documentURL != null) {
            LogUtil.debug("permission check = 2 " + requestCode);
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                LogUtil.debug("permission check =3" );

                // Both the URL and the name must be non-blank before a download starts. A denial
                // or an empty result array skips the download but still ends the wait on the next
                // line.
                if(documentURL.trim().length() > 0 && documentName.trim().length() > 0)
                {
                    new StartDocumentDownload().execute(documentURL, documentName);
                }
            }
            documentURL = null;
        }

    }

    /**
     * Takes the URL and the file name as its two parameters, reports whole percentages as
     * progress, and returns whether the copy finished without an exception. As an inner class it
     * uses the adapter's context.
     */
    @SuppressLint("StaticFieldLeak")
    private class StartDocumentDownload extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog progressDialog;
        File documentFile;

        @Override
        protected void onPreExecute() {
            // The user cannot dismiss the dialog; onPostExecute closes it on both success and
            // failure.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Document");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                URL uri = new URL(strings[0]);
                String documentName = strings[1];

                //Open a connection to that URL.
                URLConnection ucon = uri.openConnection();

                //Define InputStreams to read from the URLConnection.
                ucon.connect();
                int file_length = ucon.getContentLength();
                InputStream is = new BufferedInputStream(uri.openStream());

                // Creates the documents folder when it is missing. The file is written there as
                // the bill name plus .pdf, and FileOutputStream replaces any file of that name.
                File folder = new File(AppUtility.documentPath);

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                documentFile = new File(folder,  documentName + ".pdf");

                // Rejects a name whose canonical path leaves the folder, such as one containing
                // "../", and reports failure without writing anything.
                if (!isInsideFolder(folder, documentFile)) {
                    is.close();
                    return false;
                }

                OutputStream outStream = new FileOutputStream(documentFile.getAbsolutePath());

                byte[] data = new byte[1024];
                long total = 0;
                int count = 0;

                while ((count = is.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    // the content length is unknown (-1) or 0 when the server sends none
                    if (file_length > 0) {
                        // total is a long, so total * 100 does not overflow on large files; with
                        // 512 of 2048 bytes read, the progress is 25.
                        publishProgress((int) ((total * 100) / file_length));
                    }
                    //Write new file
                    outStream.write(data, 0, count);

                }
                //Close all streams.
                outStream.flush();
                outStream.close();
                is.close();

            } catch (Exception e) {
                // Any failure, whether a bad URL, a network error or a write error, ends the task
                // with false, which onPostExecute shows as a server error.
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Compares canonical paths, which resolve ".." and symbolic links. The separator is
         * appended so that a sibling folder with a longer name fails: /a/docs becomes /a/docs/,
         * which /a/docs2/x.pdf does not start with.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // setting progress percentage
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);

            if(status){

                // A true result gives no toast when the file is not there.
                if(documentFile != null && documentFile.exists()) {

                    Toast.makeText(context, "Document downloaded", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
            }

            // The dialog is closed last, after any toast, whatever the result.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
