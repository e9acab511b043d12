/*
 * Edits a global loading instruction as a code chosen from a pop-up list plus a value, swapping
 * the value field's validator to suit the chosen code. setContent rejects raw text, so callers
 * pass the parsed parts through setInstruction and the raw line through setOriginalContent.
 * getContent returns that raw line unchanged while the code and value still match the originals,
 * ignoring quotes around the value. Otherwise it builds a new line.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.AppContext;
import com.taltalix.core.PopComboBox;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GlobalLoadingInstructionEditor extends JPanel implements LineEditor
{
	/**
	 * The pop-up list implementation depends on the application's skin.
	 */
	private final SierraPopComboBox instructionChooser = AppContext.isWebSkin() ? new SWPopComboBox() : new PopComboBox();
	private final ValidatedField valueFld;
	private String originalContent;
	private Instruction originalInstruction;
	private String originalValue;
	
	GlobalLoadingInstructionEditor()
	{
		super(new LabelledLayout(0.25f));
		
		instructionChooser.setPopModel(Instruction.model);
		valueFld = new ValidatedField();

		// An unknown code, or one without a pattern, leaves the field with a null validator.
		instructionChooser.asComponent().addActionListener(evt -> valueFld.setValidator(
			getSelectedInstruction().flatMap(Instruction::validator).orElse(null)
		));
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(instructionChooser.asComponent(), BorderLayout.LINE_START);
		p.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 5));
		add(p);

		p = new JPanel(new BorderLayout());
		p.add(valueFld, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		add(p);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void setEditable(boolean editable)
	{
		instructionChooser.asComponent().setEnabled(editable);
		valueFld.setEditable(editable);
	}

	@Override
	public String getContent()
	{
		final Optional<Instruction> ifInstruction = getSelectedInstruction();
		final String value = valueFld.getText();
		if (ifInstruction.orElse(null) == originalInstruction && sameValue(value, originalValue))
			return originalContent;
		// Eleven fixed placeholder elements, then @code="value" with inner quotes escaped, e.g.
		// code atab and value a"b give @atab="a\"b". An unmatched code is written as ???.
		return String.format("|||0|0| | |0|n|G|0|@%s=\"%s\"",
			ifInstruction.map(Instruction::code).orElse("???"),
			valueFld.getText().replace("\"", "\\\"")
		);
	}

	private boolean sameValue(String v1, String v2)
	{
		if (v1.equals(v2)) return true;
		// compare with surrounding quotes stripped
		Matcher m;
		// QUOTE_PTN matches only a whole value wrapped in one pair of quotes with none inside,
		// e.g. "abc" becomes abc.
		v1 = (m = QUOTE_PTN.matcher(v1)).matches() ? m.group(1) : v1;
		v2 = (m = QUOTE_PTN.matcher(v2)).matches() ? m.group(1) : v2;
		return v1.equals(v2);
	}

	@Override
	public void setContent(String content) {
		throw new UnsupportedOperationException("cannot set unparsed content");
	}
	
	void setOriginalContent(String content) {
		originalContent = content;
	}

	void setInstruction(Instruction instruction, String value)
	{
		this.originalInstruction = instruction;
		this.originalValue = value;
		
		instructionChooser.setSelectedIndex(Instruction.model.getIndexOf(instruction.code()));
		
		final Matcher m = QUOTE_PTN.matcher(value);
		// The field shows the value without surrounding quotes; sameValue treats both forms as
		// equal.
		valueFld.setText(m.matches() ? m.group(1) : value);
	}
	
	private Optional<Instruction> getSelectedInstruction() {
		return Instruction.named(instructionChooser.getSelectedCode());
	}

	private static final Pattern QUOTE_PTN = Pattern.compile("\"([^\"]*)\"");
}
