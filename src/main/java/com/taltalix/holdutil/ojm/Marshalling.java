package com.taltalix.holdutil.ojm;

import com.google.gson.GsonBuilder;
import com.taltalix.holdutil.HoldCounts;
import com.taltalix.holdutil.HoldId;
import com.taltalix.holdutil.HoldResultsStatus;
import com.taltalix.holdutil.HoldView;
import com.taltalix.ojm.gson.GsonMarshaller;

import java.util.Date;

public interface Marshalling {
  /**
   * Common settings plus the holdutil adapters. Dates are written in the SQL form of
   * DateTypeAdapter; the other holdutil types without an adapter (LimitCriteria,
   * ProgressCounts) are marshalled field by field.
   */
  final static GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
    @Override
    public GsonBuilder apply(GsonBuilder b) {
      return GsonMarshaller.COMMON_BUILDER.apply(b)
          .registerTypeAdapter(Date.class, new DateTypeAdapter())
          .registerTypeHierarchyAdapter(HoldView.class, new HoldViewTypeAdapter())
          .registerTypeHierarchyAdapter(HoldCounts.class, new HoldCountsTypeAdapter())
          .registerTypeHierarchyAdapter(HoldId.class, new HoldIdTypeAdapter())
          .registerTypeHierarchyAdapter(HoldResultsStatus.class, new HoldResultsStatusTypeAdapter());
    }
  };
}
