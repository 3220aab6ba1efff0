/*
 * Shows a help PDF inside the fragment's layout with MuPDF. initView starts openPDF, whose
 * background step finds a cached copy under external storage or creates it from the app assets,
 * falling back to the English asset. onPostExecute then opens that path into core and adds a
 * ReaderView showing the first page. core stays open until onDestroyView releases it, so each new
 * view opens the document again.
 */
package com.evsavo.project.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.ReaderView;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.ui.MainActivity;
import com.emax.grillpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * @Description: 支持页
 */
public class SupportFragment extends BaseFragment {
    /**
     * The open document: set by createMuPDFCore and released and nulled in onDestroyView.
     */
    private MuPDFCore core;
    private ReaderView mDocView;
    private RelativeLayout mLayout;
    private String mCurLanguage;

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_support;
    }

    @Override
    protected void initView(View view) {
        Locale locale = getResources().getConfiguration().locale;
        mCurLanguage = locale.getLanguage();
        mLayout = (RelativeLayout) view.findViewById(R.id.support_pdf_view);
        // The same name picks both the asset to copy and the cached file under BBQ/grillPro.
        openPDF("en.pdf");
        setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showOrHideMenu();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @SuppressLint("StaticFieldLeak")
    private void openPDF(final String fileName) {
        // Runs on AsyncTask's shared thread pool rather than the serial default executor, so it
        // does not queue behind other AsyncTasks.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String path =null;
                File file = new File(Environment.getExternalStorageDirectory()+ File.separator+"BBQ" + File.separator + "grillPro" + File.separator + fileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // An existing file is used as is, with no size or content check.
                if (file.exists()) {
                    path = file.getAbsolutePath();
                } else {
                    InputStream in = null;
                    // If the named asset is missing, the English asset is copied instead, still
                    // under the requested name; if that fails too, null is returned and nothing is
                    // shown.
                    try {
                        in = MainApplication.getInstance().getAssets().open(fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            in = MainApplication.getInstance().getAssets().open("en.pdf");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return path;
                        }
                    }
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        // Copies in 8192-byte chunks until read returns -1 at the end of the
                        // asset.
                        byte[] buffer = new byte[8192];
                        int length = -1;
                        while ((length = in.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is not kept, so the next open copies the asset again.
                        file.delete();
                        return path;
                    } finally {
                        // Both streams are closed whether the copy succeeded or not; a close error
                        // is only logged.
                        if (os != null) {
                            try {
                                os.flush();
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The path is set only after a complete copy, so a failed copy returns null.
                    path = file.getAbsolutePath();
                }
                return path;
            }

            @Override
            protected void onPostExecute(String s) {
                // A null or empty path, a fragment already detached or a document that can't be
                // opened leaves the layout untouched.
                if (!TextUtils.isEmpty(s) && getActivity() != null) {
                    Log.d("bbq", "文件路径:" + s);
                    // On failure createMuPDFCore returns null, and the layout is left unchanged.
                    if (createMuPDFCore(s) == null) {
                        return;
                    }
                    // A new ReaderView is added on each open, with its pages supplied from core.
                    mDocView = new ReaderView(getActivity());
                    mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), core));
                    mDocView.setDisplayedViewIndex(0);
                    mLayout.addView(mDocView);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The document was opened for this view; a new view opens its own.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assigns core and returns it, or returns null if MuPDFCore throws any exception; the outline
     * data is reset to null after a successful open.
     */
    private MuPDFCore createMuPDFCore(String s) {
        try {
            core = new MuPDFCore(getActivity(), s);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }
}
