/*
 * Builds a BaseSceneDialog by pairing a view with a style. The view comes from the first provider
 * that supports the dialog's sceneActionType, and the style from the first style provider that
 * supports its dialogStyle. Both provider lists are filled once in the private constructor of a
 * lazily created singleton. If either the view or the style is missing, the whole build returns
 * null.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.BaseSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseSceneDialogStyle;

import java.util.ArrayList;
import java.util.List;

public class SceneDialogFactory {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built factory
     * to other threads.
     */
    private static volatile SceneDialogFactory instance;

    private List<SceneDialogProvider> viewCreators = new ArrayList<>();
    private List<SceneDialogStyleProvider> styleCreators = new ArrayList<>();

    private SceneDialogFactory() {
        registerViewCreators();
        registerStyleCreators();
    }

    public static SceneDialogFactory getInstance() {
        if (instance == null) {
            synchronized (SceneDialogFactory.class) {
                if (instance == null) {
                    instance = new SceneDialogFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when an argument is null, the action type is unsupported or the style is
     * unsupported; the view is created before the style check, so it is thrown away when no style
     * matches.
     */
    public synchronized BaseSceneDialog createDialog(Context context, InfoShowSceneDialog sceneDialog) {
        if (context == null || sceneDialog == null) return null;
        SceneView baseView = null;

        for (SceneDialogProvider p : viewCreators) {
            if (p.supportsType(sceneDialog.sceneActionType)) {
                baseView = p.createDialog(context, sceneDialog);
                break;
            }
        }
        if (baseView == null) {
            return null;
        }

        BaseSceneDialogStyle style = null;
        for (SceneDialogStyleProvider p : styleCreators) {
            if (p.supportsType(sceneDialog.dialogStyle)) {
                style = p.createStyle(context, sceneDialog);
                break;
            }
        }
        if (style == null) {
            return null;
        }

        return new BaseSceneDialog(context, baseView, style);
    }

    /**
     * Registration order decides precedence: when two providers support the same type, the earlier
     * one wins.
     */
    private void registerViewCreators() {
        viewCreators.add(new AnalysisDialogProvider());
        viewCreators.add(new ExtraDialogProvider());
        viewCreators.add(new UnlockDialogProvider());
    }

    private void registerStyleCreators() {
        styleCreators.add(new DialogStyle01Provider());
        styleCreators.add(new DialogStyle02Provider());
        styleCreators.add(new DialogStyle03Provider());
        styleCreators.add(new DialogStyle04Provider());
    }
}
