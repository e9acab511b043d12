/*
 * Holds a report's stages in order: query, result model, preview model and summary. Setting any
 * stage discards every stage after it, so no later data outlives the input it was built from. The
 * report also listens to its current result model so that selection edits drop the preview.
 */
package com.taltalix.urldb.report;

import com.taltalix.urldb.URLDBQuery;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class URLDBReport implements TableModelListener {
    public URLDBQuery getQuery() {
        return m_query;
    }
    
    void setQuery(URLDBQuery query) {
        m_query = query;
        setResultModel(null);
        setPreviewModel(null);
        setSummary(null);
    }

    public URLDBReportResultModel getResultModel() {
        return m_resultModel;
    }

    void setResultModel(URLDBReportResultModel resultModel) {
        // The old model is detached and closed only when it differs from the new one; the new
        // model gets this report as listener.
        URLDBReportResultModel oldModel = getResultModel();
        if (oldModel != resultModel) {
            if (oldModel != null) {
                oldModel.removeTableModelListener(this);
                oldModel.close();
            }
        }

        m_resultModel = resultModel;
        if (m_resultModel != null) {
            m_resultModel.addTableModelListener(this);
        }

        setPreviewModel(null);
        setSummary(null);
    }

    public URLDBReportPreviewModel getPreviewModel() {
        return m_previewModel;
    }

    void setPreviewModel(URLDBReportPreviewModel previewModel) {
        m_previewModel = previewModel;
        // The summary is derived from the preview, so it is dropped too.
        m_summary = null;
    }
    
    public URLDBReportSummary getSummary() {
        return m_summary;
    }
    
    void setSummary(URLDBReportSummary summary) {
        m_summary = summary;
    }

    public void tableChanged(TableModelEvent e) {
        // a change in the selection column invalidates the preview
        if ((e.getSource() == getResultModel())
            && (e.getType() == TableModelEvent.UPDATE)
            && (e.getColumn() == 1)) {
            setPreviewModel(null);
        }        
    }

    private URLDBQuery m_query;
    private URLDBReportResultModel m_resultModel;
    private URLDBReportPreviewModel m_previewModel;
    private URLDBReportSummary m_summary;
}
