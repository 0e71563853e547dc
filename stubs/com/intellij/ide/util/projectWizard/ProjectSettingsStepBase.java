// Stand-in for the host IDE (see README).
package com.intellij.ide.util.projectWizard;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** The New Project page: location, the generator's settings and the Create button. */
public class ProjectSettingsStepBase<T> extends AbstractActionWithPanel implements Disposable {
  protected final DirectoryProjectGenerator<T> myProjectGenerator;
  protected final AbstractNewProjectStep.AbstractCallback<T> myCallback;
  public final JTextField myLocationField = new JTextField(System.getProperty("user.home"), 40);
  protected final JButton myCreateButton = new JButton("Create");
  private final JLabel myErrorLabel = new JLabel(" ");

  public ProjectSettingsStepBase(DirectoryProjectGenerator<T> projectGenerator, AbstractNewProjectStep.AbstractCallback<T> callback) {
    myProjectGenerator = projectGenerator;
    myCallback = callback;
    myCreateButton.addActionListener(e -> {
      if (!checkValid()) return;
      // The callback is called with no null check and gets an empty peer made here, while the IDE
      // skips a null callback and passes the generator's own peer.
      myCallback.consume(this, new ProjectGeneratorPeer<>() {});
      Window window = SwingUtilities.getWindowAncestor(myCreateButton);
      if (window != null) window.dispose();
      Disposer.dispose(this);
    });
    myLocationField.getDocument().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { checkValid(); }
      @Override public void removeUpdate(DocumentEvent e) { checkValid(); }
      @Override public void changedUpdate(DocumentEvent e) { checkValid(); }
    });
  }

  public String getProjectLocation() {
    return myLocationField.getText().trim();
  }

  public boolean checkValid() {
    ValidationResult result = myProjectGenerator.validate(getProjectLocation());
    myErrorLabel.setText(result.isOk() ? " " : result.getErrorMessage());
    myCreateButton.setEnabled(result.isOk());
    return result.isOk();
  }

  @Override
  public JPanel createPanel() {
    JPanel location = new JPanel(new BorderLayout(8, 4));
    location.add(new JLabel("Location:"), BorderLayout.WEST);
    location.add(myLocationField);
    location.add(myErrorLabel, BorderLayout.SOUTH);
    JPanel content = new JPanel(new BorderLayout());
    content.add(location, BorderLayout.NORTH);
    JPanel advanced = createAdvancedSettings();
    if (advanced != null) content.add(advanced);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(myCreateButton);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(content, BorderLayout.NORTH);
    panel.add(buttons, BorderLayout.SOUTH);
    return panel;
  }

  protected JPanel createAdvancedSettings() {
    return null;
  }

  public boolean isDumbAware() {
    return false;
  }

  @Override
  public void dispose() {
  }
}
