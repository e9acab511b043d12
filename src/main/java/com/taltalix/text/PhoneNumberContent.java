/*
 * Holds the text of a phone-number field and checks it with a validator chosen by digit count. The
 * constructor installs one shared length-only validator, and setDigits swaps in a digit-counting
 * validator or, for zero or negative counts, removes validation. verify reports a failure only for
 * invalid content in a user-created VarField that has not been marked verified. It builds the
 * message from the status that the failing check stored inside the validator.
 */
package com.taltalix.text;

import com.taltalix.milstring;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

public class PhoneNumberContent extends RecordContentElement {

  /**
   * Upper bound on content length in characters; both validators reject longer text, and the
   * failure messages quote this number.
   */
  private static final int MAX_AVAILABLE_FIELD_LENGTH = 200;
  /**
   * One instance is shared by every PhoneNumberContent created through the constructor.
   */
  private static final Validator DEFAULT_LENGTH_VALIDATOR = new PhoneWithTextValidator();

  /**
   * Set through setVerified; when true, verify adds no failure for this content even if it is
   * invalid.
   */
  private boolean wasVerified;

  public PhoneNumberContent(RecordElement parent, int offs0, int offs1) {
    super(parent, offs0, offs1);
    setValidator(DEFAULT_LENGTH_VALIDATOR);
  }

  void setDigits(int digits) {
    // A null validator makes verify report nothing, since the instanceof check below then fails.
    setValidator(digits > 0 ? PhoneValidator.create(digits) : null);
  }

  public void setVerified(boolean b) {
    wasVerified = b;
  }

  /**
   * Phone number content is verified only if the field to which the content belongs is one that was
   * created by the user.
   * @return true if the result contains failures and false otherwise. */
  @Override
  public boolean verify(RecordVerifier.Result result) {
    super.verify(result);

    // Check to see if the field to which this content belongs was created by user.
    VarField fld = null;
    if(getParentElement() instanceof VarField) {
      fld = (VarField)getParentElement();
    }
    if(fld != null && fld.isUserCreated()) {
      // Failure case is if the content is not valid and it was not verified before.
      if(!isValid()) {
        if(!wasVerified) {
          Validator val = getValidator();
          // PhoneWithTextValidator extends PhoneValidator, so the default validator also passes
          // this check; it is tested first below so that its length message is used.
          if(val instanceof PhoneValidator) {
            milstring ms = milstring.getInstance();
            // Combining the information into a list.
            List<String> reason = new ArrayList<>(2);

            if (val instanceof PhoneWithTextValidator)  {
              reason.add(ms.format("The data you entered into '%0' exceeds the length of the field (%1):",
                fld.getLabel(), String.valueOf(MAX_AVAILABLE_FIELD_LENGTH)));
              reason.add(getContent());
            }
            else {
              if (((PhoneValidator)val).isCountOfDigitsWrong()) {
                reason.add(ms.format("%0 must be %1 digits:",
                  fld.getLabel(),
                  String.valueOf(((PhoneValidator)val).getDigits())));
                reason.add(getContent());
              }
              else if (((PhoneValidator)val).isLengthTooLong()) {
                reason.add(ms.format("The data you entered into '%0' exceeds the length of the field (%1):",
                  fld.getLabel(), String.valueOf(MAX_AVAILABLE_FIELD_LENGTH)));
                reason.add(getContent());
              }
              else {
                // Reached when validation failed but the validator recorded neither status, so the
                // reason holds only the content.
                reason.add(getContent());
              }
            }
            // Adding this VerificationFailure to result.
            RecordVerifier.InvalidPhoneNumber failure = new RecordVerifier.InvalidPhoneNumber(fld, reason);
            result.addFailure(failure);
          }
        }
      }
    }
    // Counts every failure in result, including any from super.verify or earlier callers, not only
    // the one added here.
    return !result.isEmpty();
  }

  @Override
  public String toString() {
    return ("PhoneNumberContent(" + this.getName() + ") " + this.getStartOffset() + ","
        + this.getEndOffset());
  }

//============================================================================
  private static class PhoneValidator extends Validator {

    private enum ValidateStatus { CORRECT, LONG_LENGTH, BAD_DIGITS }

    private ValidateStatus validateStatus = ValidateStatus.CORRECT;
    private int digits;

    private PhoneValidator(int digits) {
      this.digits = digits;
    }

    private static Validator create(int digits) {
      return new PhoneValidator(digits);
    }

    private int getDigits() {
      return digits;
    }

    @Override
    public boolean segmentIsValid(Segment txt) {
      // Example with 10 digits required: "555-123-4567" has 12 characters, within the limit, and
      // 10 digits, so it passes; "555-1234" has 7 digits and sets BAD_DIGITS.
      int cnt = txt.count;
      if(MAX_AVAILABLE_FIELD_LENGTH < cnt) {
        validateStatus = ValidateStatus.LONG_LENGTH;
        return false;
      }
      // Empty text is accepted before digits are counted, so a blank field never fails the digit
      // check.
      if(cnt == 0) return true;
      int offs = txt.offset;
      char[] chars = txt.array;
      int digitCnt = 0;
      for(int i = 0; i < cnt; i++) {
        if(Character.isDigit(chars[offs + i]))
          digitCnt++;
      }
      if(digitCnt != this.getDigits()) {
        validateStatus = ValidateStatus.BAD_DIGITS;
        return false;
      }
      return true;
    }

    @Override
    public boolean canReplace(RecordElement elem, ReplaceRequest req) {
      return true;
    }

    private boolean isLengthTooLong() {
      return validateStatus == ValidateStatus.LONG_LENGTH;
    }

    private boolean isCountOfDigitsWrong() {
      return validateStatus == ValidateStatus.BAD_DIGITS;
    }
  }

//============================================================================

  private static class PhoneWithTextValidator extends PhoneValidator {

    private PhoneWithTextValidator() {
      // The digit count of 0 is never compared, because the override below checks length only.
      super(0);
    }

    /**
     * Ignores digits and never changes validateStatus, which stays CORRECT.
     */
    @Override
    public boolean segmentIsValid(Segment txt) {
      int cnt = txt.count;
      return MAX_AVAILABLE_FIELD_LENGTH >= cnt;
    }
  }

}
