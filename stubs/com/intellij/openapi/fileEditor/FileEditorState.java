// Stand-in for the host IDE (see README).
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
