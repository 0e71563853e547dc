/*
 * Shows an .ioc file as a read-only panel instead of its text: the MCU the project targets, a link
 * that opens the file in the external CubeMX tool, and a status line with an icon. The constructor
 * builds the panel and asks CubeMXManager to re-check. It then subscribes to the manager's topic
 * and draws the current state once. Every later change arrives through cubeMxStatusUpdated, which
 * rewrites the same three widgets. The panel is wrapped so that actions run from inside it can see
 * the project, the file and this editor.
 */
package com.intellij.clion.stm32.cubemx;

import com.intellij.clion.stm32.core.Stm32Bundle;
import com.intellij.clion.stm32.core.Stm32Messages;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.impl.IdeBackgroundUtil;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeMXFileEditor extends UserDataHolderBase implements FileEditor, DumbAware, CubeMXManager.CubeStatusListener {
  /**
   * Size-16 label font that standardFont applies to the link and both labels.
   */
  public static final JBFont FONT = JBUI.Fonts.label(16);

  private final @NotNull VirtualFile myFile;
  private final JComponent myComponent;
  private final ActionLink myRunStm32CubeMX;
  private final JBLabel myStatusLabel;
  private final JBLabel mcuLabel;
  private final Project myProject;

  public CubeMXFileEditor(@NotNull Project project, @NotNull VirtualFile file) {
    myFile = file;

    // Seven rows in one column. The same constraints object is moved down row by row, so each add
    // passes a clone; without the clone, a later change would also shift the components already
    // placed.
    GridLayoutManager rootLayoutManager = new GridLayoutManager(7, 1);
    GridConstraints gridConstraints = new GridConstraints();
    gridConstraints.setAnchor(GridConstraints.ANCHOR_NORTH);
    gridConstraints.setRow(0);

    myProject = project;
    JBPanel<?> panel = new JBPanel(rootLayoutManager).withBorder(BorderFactory.createEmptyBorder(80, 0, 0, 0));
    // The link text starts empty and is set by cubeMxStatusUpdated. A click hands the file to the
    // runner, which opens it asynchronously.
    myRunStm32CubeMX = standardFont(new ActionLink("", e -> Stm32CubeMxRunner.Companion.getInstance().openFileAsync(myFile, project)));
    myRunStm32CubeMX.setName("runStm32CubeMXLink");
    ActionLink openHelp = standardFont(new ActionLink("", e -> Stm32Messages.openHelp()));
    openHelp.setContextHelpIcon();
    myStatusLabel = standardFont(new JBLabel(""));
    myStatusLabel.setName("statusLabel");
    mcuLabel = standardFont(new JBLabel(""));
    mcuLabel.setName("mcuLabel");

    // First line is filled with blank space.
    gridConstraints.setVSizePolicy(GridConstraints.SIZEPOLICY_WANT_GROW);
    panel.add(new Spacer(), gridConstraints.clone());

    panel.setFocusable(true);

    // The content rows have a fixed height, so spare vertical space goes only to the spacer rows.
    // Row 0 is above the content and rows 4 and 5 are below it.
    gridConstraints.setVSizePolicy(GridConstraints.SIZEPOLICY_FIXED);
    gridConstraints.setRow(gridConstraints.getRow() + 1);

    // This panel is transparent so the editor background set below shows through. The MCU text and
    // its help label sit side by side in a flow layout.
    JBPanel<?> mcuPanel = new JBPanel(new FlowLayout()).andTransparent();
    mcuPanel.add(mcuLabel);
    mcuPanel.add(ContextHelpLabel.createWithLink(null,
                                                 Stm32Bundle.message("cube.mx.open.external.editor"),
                                                 Stm32Bundle.message("cube.mx.more.information.link"),
                                                 Stm32Messages::openHelp));
    panel.add(mcuPanel, gridConstraints.clone());
    gridConstraints.setRow(gridConstraints.getRow() + 1);
    
    panel.add(myRunStm32CubeMX, gridConstraints.clone());
    gridConstraints.setRow(gridConstraints.getRow() + 1);

    panel.add(myStatusLabel, gridConstraints.clone());
    gridConstraints.setRow(gridConstraints.getRow() + 1);

    gridConstraints.setVSizePolicy(GridConstraints.SIZEPOLICY_WANT_GROW);
    panel.add(new Spacer(), gridConstraints.clone());

    gridConstraints.setRow(gridConstraints.getRow() + 1);
    panel.add(new Spacer(), gridConstraints.clone());

    // Uses the theme's Editor.background colour when it is defined, otherwise the general IDE
    // background.
    panel.setBackground(JBColor.namedColor("Editor.background", IdeBackgroundUtil.getIdeBackgroundColor()));

    CubeMXManager cubeMXManager = project.getService(CubeMXManager.class);
    // The manager re-checks the file before this editor reads its state.
    cubeMXManager.notifyPossibleCubeMXChanges();
    // connect(this) ties the subscription to this editor, so the platform disconnects it when the
    // editor is disposed.
    project.getMessageBus().connect(this).subscribe(CubeMXManager.TOPIC, this);
    // All labels start empty, so this first call fills them before the panel is ever shown. It
    // must come after the widgets are created.
    cubeMxStatusUpdated(cubeMXManager);

    // The panel is wrapped so that context lookups inside it return this project, file and editor.
    myComponent = UiDataProvider.wrapComponent(panel, sink -> {
      sink.set(CommonDataKeys.PROJECT, myProject);
      sink.set(CommonDataKeys.VIRTUAL_FILE, myFile);
      sink.set(PlatformCoreDataKeys.FILE_EDITOR, this);
    });
  }

  /**
   * Returns the same component it was given, so construction and font setup fit in one expression.
   */
  private static <T extends Component> T standardFont(T component) {
    component.setFont(FONT);
    return component;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    // The run link takes keyboard focus when the editor is opened.
    return myRunStm32CubeMX;
  }

  @Override
  public @NotNull @NlsSafe String getName() {
    return "IOC";
  }

  @Override
  public void setState(@NotNull FileEditorState state) {
  }

  @Override
  public boolean isModified() {
    // Nothing here edits the file, so there is never anything to save.
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
  }

  @Override
  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  @Override
  public void cubeMxStatusUpdated(@NotNull CubeMXManager manager) {
    CubeMXManager.CubeStatus status = manager.getStatus();

    String mcu = manager.getTargetMCU();
    // With no target MCU, a fixed "no MCU" message replaces the MCU name.
    if (mcu != null) {
      mcuLabel.setText(Stm32Bundle.message("mcu.is.configured", mcu));
    } else {
      mcuLabel.setText(Stm32Bundle.message("no.mcu.configured"));
    }

    switch (status) {
      case OK, NOT_CONVERTIBLE -> {
        // Both fields are cleared explicitly so that a warning from an earlier status does not
        // stay on screen.
        myStatusLabel.setIcon(null);
        myStatusLabel.setText("");
      }
      case BROKEN -> {
        myStatusLabel.setIcon(AllIcons.General.BalloonError);
        myStatusLabel.setText(Stm32Bundle.message("cube.mx.invalid.file.content"));
      }
      case WRONG_TARGET -> {
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(Stm32Bundle.message("cube.mx.wrong.ide"));
      }
      case REQUIRES_GENERATION -> {
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(Stm32Bundle.message("cube.mx.project.sources.not.generated"));
      }
      case OUTDATED -> {
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(Stm32Bundle.message("cube.mx.project.sources.outdated"));
      }
    }
    // While the tool is running, the link is disabled and shows the "opened" text. When
    // isUtilityRunning turns false, the next update enables it again with the "open" text.
    boolean enabled = !manager.isUtilityRunning();
    myRunStm32CubeMX.setEnabled(enabled);
    myRunStm32CubeMX.setText(enabled
                             ? Stm32Bundle.message("cube.mx.editor.open")
                             : Stm32Bundle.message("cube.mx.editor.opened"));
  }
}
