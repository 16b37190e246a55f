/*
 * Horizontal panel with two mutually exclusive radio choices. Their labels and the panel title
 * come from a string table that a static initializer unpacks once. The first choice starts
 * selected, selectFirst and selectSecond switch between them, and getSelectedText returns the
 * label of whichever is on.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioChoicePanel extends LinearLayoutWidget
{
  /**
   * Index 0 labels the first button and index 1 the second. Index 2 is passed to the superclass
   * constructor, and index 3 is the fallback text of getSelectedText.
   */
  private static final String[] optionLabels;

  // Unpacks the length-prefixed encoded label strings from two packed sources.
  static
  {
    final String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first segment's length is fixed at 4, and each later length is read from the character
    // just after the preceding segment.
    int segmentLength = 4;
    // Starts at -1 so that the pre-increment below lands on the first character; on later passes
    // that increment steps over the length character.
    int position = -1;
    int key = 35;
    boolean lastSource = false;

    while (packed.length() > 0)
    {
      position++;
      decoded[count++] = decode(packed.substring(position, position + segmentLength), key);

      if ((position += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }

      if (lastSource)
      {
        break;
      }

      // Switches to the second source, with a segment length of 12 from '\f' and key 34;
      // lastSource ends the loop once this source is used up.
      packed = "";
      packedLength = packed.length();
      segmentLength = '\f';
      position = -1;
      key = 34;
      lastSource = true;
    }

    optionLabels = decoded;
  }

  private static String decode(final String encoded, final int key)
  {
    final char[] chars = encoded.toCharArray();

    for (int index = 0; index < chars.length; index++)
    {
      // Each character is XORed with key ^ mask, where mask cycles through seven fixed values by
      // index modulo 7, so index 7 reuses the mask of index 0. Because XOR undoes itself, the
      // routine also encodes.
      final int mask;
      switch (index % 7)
      {
        case 0:
          mask = 67;
          break;
        case 1:
          mask = 20;
          break;
        case 2:
          mask = 103;
          break;
        case 3:
          mask = 21;
          break;
        case 4:
          mask = 2;
          break;
        case 5:
          mask = 57;
          break;
        default:
          mask = 119;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    }

    return new String(chars).intern();
  }

  protected JRadioButton firstButton;
  protected JRadioButton secondButton;
  protected ButtonGroup buttonGroup;

  public RadioChoicePanel(final int nullString)
  {
    super(LinearLayoutWidget.Direction.Horizontal, 0, optionLabels[2]);

    this.firstButton = new JRadioButton(optionLabels[0]);
    this.secondButton = new JRadioButton(optionLabels[1]);
    this.buttonGroup = new ButtonGroup();

    try
    {
      this.addComponent(this.firstButton, 0);
      this.addComponent(this.secondButton, 0);
      this.addStretch(10);

      this.buttonGroup.add(this.firstButton);
      this.buttonGroup.add(this.secondButton);

      // By default select first option.
      this.firstButton.setSelected(true);
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void selectSecond()
  {
    try
    {
      this.secondButton.setSelected(true);
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void selectFirst()
  {
    try
    {
      this.firstButton.setSelected(true);
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public String getSelectedText()
  {
    try
    {
      // The second button is checked first; in every other case, including the initial state, the
      // first button's text is returned.
      if (this.secondButton.isSelected())
      {
        return this.secondButton.getText();
      }

      return this.firstButton.getText();
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return optionLabels[3];
  }
}
