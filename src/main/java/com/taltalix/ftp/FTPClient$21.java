/*
 * A table whose Object-typed columns are edited with FTPClient$22. That editor stores one text
 * field in m_TextField on the first edit and reuses it for every later cell.
 */
package com.taltalix.ftp;

import com.taltalix.EditTable;

import javax.swing.JTextField;
import javax.swing.table.TableModel;

class FTPClient$21 extends EditTable
{

    FTPClient$21(FTPClient ftpClient, TableModel model)
    {
        super(model);
        client = ftpClient;
    }

    protected void createDefaultEditors()
    {
        super.createDefaultEditors();
        new EditTable.Editor();
        setDefaultEditor(FTPClient.class$java$lang$Object == null ? (FTPClient.class$java$lang$Object = FTPClient.class$("java.lang.Object")) : FTPClient.class$java$lang$Object, new FTPClient$22(this));
    }

    /**
     * Null until the first edit starts.
     */
    JTextField m_TextField;
    final FTPClient client;

}
