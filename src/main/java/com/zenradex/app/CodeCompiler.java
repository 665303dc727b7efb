/*
 * Sends source code to a remote "CompileCode" request and passes the result on. It also merges
 * separate HTML, CSS and JavaScript into one page and builds the editor fragment picked by a
 * settings mode. compile uses the stored web service, createFragment uses the settings and
 * context, and mergeWeb uses no stored state.
 */
package com.zenradex.app;

import android.content.Context;

import com.android.volley.Response;
import com.zenradex.app.fragments.AppFragment;
import com.zenradex.app.fragments.playground.CodeEditorFragment;
import com.zenradex.app.fragments.playground.PlaygroundPagerFragment;
import com.zenradex.core.SettingsManager;
import com.zenradex.core.web.CompileResult;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.WebService;

public class CodeCompiler {
    private Context context;
    private WebService webService;
    private SettingsManager settings;

    public CodeCompiler(Context context, WebService webService, SettingsManager settings) {
        this.context = context;
        this.webService = webService;
        this.settings = settings;
    }

    /**
     * The caller's listener may be null, in which case the response is dropped. No error listener
     * is given here.
     */
    public void compile(String language, String code, final Response.Listener<CompileResult> listener) {
        webService.request(CompileResult.class, "CompileCode",
                ParamMap.create()
                        .add("language", language)
                        .add("code", code),
                new Response.Listener<CompileResult>() {
                    @Override
                    public void onResponse(CompileResult response) {
                        if (listener != null)
                            listener.onResponse(response);
                    }
                });
    }

    /**
     * Places the style and script blocks just before "</head>". For example, "<p>x</p>" has
     * neither tag, so it is wrapped in "<html>" tags; "<head></head>" is then inserted at 6, and
     * the insertion point becomes 12.
     */
    public String mergeWeb(String html, String css, String javascript) {
        int headStart = html.indexOf("</head>");
        if (headStart == -1) {
            // no head section: insert an empty one right after the opening html tag
            headStart = html.indexOf("<html>");
            if (headStart == -1) {
                html = "<html>" + html + "</html>";
                headStart = 0;
            }
            headStart += 6;
            html = html.substring(0, headStart) + "<head></head>"
                    + html.substring(headStart);
            // Skipping the six characters of "<head>" puts the insertion point on "</head>".
            headStart += 6;
        }
        String merged = html.substring(0, headStart);
        merged += "<style>" + css + "</style>";
        merged += "<script>" + javascript + "</script>";
        merged += html.substring(headStart);
        return merged;
    }

    public AppFragment createFragment(int projectId) {
        AppFragment fragment;
        // Mode 0 gives a single editor prefilled from string resources, and modes 1 and 2 give the
        // pager with false or true. Any other value gives a bare pager that gets no project id.
        switch (settings.getCodeEditorMode()) {
            case 0:
                fragment = CodeEditorFragment.withPrefilledText(
                        context.getString(R.string.code_editor_language),
                        context.getString(R.string.code_editor_default_code), projectId);
                break;
            case 1:
                fragment = PlaygroundPagerFragment.create(false, projectId);
                break;
            case 2:
                fragment = PlaygroundPagerFragment.create(true, projectId);
                break;
            default:
                fragment = new PlaygroundPagerFragment();
                break;
        }
        return fragment;
    }

    public AppFragment createFragment() {
        // Uses project id 0.
        return createFragment(0);
    }
}
