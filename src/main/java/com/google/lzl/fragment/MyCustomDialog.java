/*
 * Shows one of seven SweetAlertDialog styles, chosen by an integer code passed to showDialog, and
 * closes all of them through dissmissDialog. Each style has its own field that caches the dialog.
 * showDialog builds that dialog on first use from the texts given then, and later calls only show
 * the cached instance again. dissmissDialog dismisses and nulls every cached field, so the next
 * showDialog call rebuilds the dialog with fresh text and the Activity passed then. The transition
 * style adds a dismiss listener that calls back into dissmissDialog.
 */
package com.google.lzl.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MyCustomDialog {

    private SweetAlertDialog mProgressDialog;
    private SweetAlertDialog mserious_errorDialog;
    private SweetAlertDialog mWarningDialog;
    private SweetAlertDialog mSucceedDialog;
    private SweetAlertDialog mSelectDialog;
    private SweetAlertDialog mExplainDialog;
    private SweetAlertDialog mTransitionDialog;

    /**
     * These codes are compared against the type argument of showDialog. A type outside 1 to 7
     * matches no branch, and nothing is shown.
     */
    private int progress = 1;
    private int serious_error = 2;
    private int warning = 3;
    private int succeed = 4;
    private int select = 5;
    private int explain = 6;
    private int transition = 7;

    public MyCustomDialog(){

    }

    /**
     * Uses only the parameters the chosen style needs: progress, error, success and explain take
     * info as their title, while warning, select and transition take title, and only select uses
     * cancelText. Text passed while a dialog of that style is cached is ignored: calling with type
     * 4 and "Saved", then type 4 and "Deleted", shows "Saved" twice unless dissmissDialog ran in
     * between.
     */
    public void showDialog(Activity context, String info, String title, String cancelText,
                           String content, String confirmText,
                           int type) {
        if (progress == type) {
            if (mProgressDialog == null) {
                mProgressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                mProgressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                mProgressDialog.setTitleText(info);
                // The back key and outside touches close the dialog, but the field keeps the
                // instance, so the next type 1 call shows the same dialog again.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
            mProgressDialog.show();
        } else if (serious_error == type) {
            if (mserious_errorDialog == null) {
                mserious_errorDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                mserious_errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                mserious_errorDialog.setTitleText(info);
                mserious_errorDialog.setCancelable(true);
                mserious_errorDialog.setCanceledOnTouchOutside(true);
                // Leaves only the confirm button.
                mserious_errorDialog.showCancelButton(false);
            }
            mserious_errorDialog.show();
        } else if (warning == type) {
            if (mWarningDialog == null) {
                mWarningDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                mWarningDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                mWarningDialog.setTitleText(title);
                mWarningDialog.setContentText(content);
                mWarningDialog.setConfirmText(confirmText);
                mWarningDialog.showCancelButton(true);
                // Confirm only dismisses, and the instance stays in the field for reuse.
                mWarningDialog.setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        });
            }
            mWarningDialog.show();
        } else if (succeed == type) {
            if (mSucceedDialog == null) {
                mSucceedDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                mSucceedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                mSucceedDialog.setTitleText(info);
            }
            mSucceedDialog.show();
        } else if (select == type) {
            if (mSelectDialog == null) {
                // Same warning look as type 3, but kept in a separate field so the two can hold
                // different texts at once. Both cancel and confirm just dismiss.
                mSelectDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                mSelectDialog.setTitleText(title);
                mSelectDialog.setContentText(content);
                mSelectDialog.setCancelText(cancelText);
                mSelectDialog.setConfirmText(confirmText);
                mSelectDialog.showCancelButton(true);
                mSelectDialog.setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).setCancelClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
            }
            mSelectDialog.show();

        } else if (explain == type) {
            if (mExplainDialog == null) {
                mExplainDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                mExplainDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                mExplainDialog.setTitleText(info);
            }
            mExplainDialog.show();
        } else if (transition == type) {

            // Unlike the other styles, show sits inside the null check. A second type 7 call while
            // the field is still set therefore shows nothing until dissmissDialog clears it.
            if (mTransitionDialog == null) {
                // An exception from building or showing is printed and not rethrown. If it came
                // after construction, the field stays set.
                try {
                    mTransitionDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                    mTransitionDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    mTransitionDialog.setTitleText(title);
                    // dismissing the transition dialog closes all other dialogs as well, unless
                    // dissmissDialog already let it go and the dialogs now shown are newer
                    mTransitionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dialogInterface == mTransitionDialog) {
                                dissmissDialog();
                            }
                        }
                    });

                    mTransitionDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Fields that are already null are skipped, so calling this twice, or before any showDialog,
     * does nothing. After it runs, every style is rebuilt from the arguments of its next
     * showDialog call.
     */
    public void dissmissDialog(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mserious_errorDialog != null) {
            mserious_errorDialog.dismiss();
            mserious_errorDialog = null;
        }
        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }
        if (mExplainDialog != null) {
            mExplainDialog.dismiss();
            mExplainDialog = null;
        }
        if (mSelectDialog != null) {
            mSelectDialog.dismiss();
            mSelectDialog = null;
        }
        if (mSucceedDialog != null) {
            mSucceedDialog.dismiss();
            mSucceedDialog = null;
        }
        // The field is nulled here, so the dismiss listener, which may run later, leaves the
        // dialogs shown after this call alone.
        if (mTransitionDialog != null){
            mTransitionDialog.dismiss();
            mTransitionDialog = null;
        }
    }
}
