package com.cyvalio.tools.dataset.model;

import javax.swing.DefaultComboBoxModel;

/**
 * The combo box model of a dataset column; the library holds it for the column's user.
 */
public class DatasetComboBoxModel extends DefaultComboBoxModel
{
}
