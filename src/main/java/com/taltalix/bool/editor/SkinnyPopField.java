package com.taltalix.bool.editor;

import com.google.common.collect.Lists;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

/**
 * An extension of {@link PopField PopField} that sizes itself to fit its model
 * entries without consideration of the {@code initial_width} attribute, and
 * that allows popup lists to be wider than the field.
 */
public class SkinnyPopField extends PopField
   {
   public SkinnyPopField()
      {
      this(null);
      }

   public SkinnyPopField(PopModel model)
      {
      super(model);
      setDisplayMode(DESC);
      // Disabled text keeps the normal foreground color, so a disabled field reads the same as an
      // enabled one.
      m_TextField.setDisabledTextColor(m_TextField.getForeground());
      }

   @Override
   public void setBackground(Color c)
      {
      super.setBackground(c);
      // m_TextField can be null here. The inner text field is then left alone, and only the outer
      // component is recolored.
      if (m_TextField != null)
         m_TextField.setBackground(c);
      }

   @Override
   protected void setEditorPreferredSize()
      {
      // Fits the field to the widest and tallest of all entry descriptions and the watermark. With
      // no entries and no watermark, the previous preferred size is kept.
      List<String> values = Lists.newArrayList();
      if (m_model != null)
         {
         int cnt = m_model.size();
         for (int i = 0; i < cnt; i++)
            {
            PopModel.Entry entry = m_model.getEntry(i);
            if (entry != null)
               values.add(entry.getDescription());
            }
         }
      if (getWatermark().length() > 0)
         values.add(getWatermark());
      if (values.isEmpty())
         return;
      
      // TODO: account for popup arrow and/or scrollbar in case of very long list
      // TODO: allow maxpopupwidth initialization through custom attribute
      
      String originalText = m_TextField.getText();
      m_TextField.setPreferredSize(null);
      Dimension maxPreferredSize = new Dimension(0, 0);
      for (String value : values)
         {
         // Each candidate is measured by putting it into the field. The original text is put back
         // after the loop.
         m_TextField.setText(value);
         Dimension d = m_TextField.getPreferredSize();
         maxPreferredSize.width = Math.max(maxPreferredSize.width, d.width);
         maxPreferredSize.height = Math.max(maxPreferredSize.height, d.height);
         }
      m_TextField.setPreferredSize(maxPreferredSize);
      m_TextField.setText(originalText);
      }

   @Override
   protected Dimension popupSizeFor(Component comp)
      {
      // The popup takes its content's own preferred size, so it can be wider than the field.
      return comp.getPreferredSize();
      }

   }
