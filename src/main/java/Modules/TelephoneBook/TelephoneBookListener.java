package Modules.TelephoneBook;

/**
 * Gets the number picked in TelephoneBook.
 */
public interface TelephoneBookListener {
  /**
   * Called once when Select is chosen, after the book is hidden, with the part after '|', trimmed.
   */
  public void catchNumber(String number);
}
