package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.CommandListener;

/**
 *  Takes care of rendering contents and handling user interaction when
 * opening an attachment: a progress dialog is shown until the attachment is
 * loaded, upon which the attachment contents is shown.
 */
public final class AttachmentPage extends Frame implements RequestListener, CommandListener {
                                   /** 
                                    * Create a new page for showing attachments.
                                    */
                                   public AttachmentPage() {
                                       super("");
                                       this.backgroundColor = 0x00ffffff;
                                       this.scrollable = true;
                                       this.wrapping = true;
                                       // The page registers itself with the controller as soon as
                                       // it is built.
                                       this.rightCommand = MainController.getCommand(1);
                                       MiniGMail.getController().register(this);
                                   }

                                   /**
                                    * Displays an attachment that has just been opened.
                                    * @param in An input stream reading the attachment contents.
                                    * @throws IOException If any stage reading the text fails.
                                    */
                                   public final synchronized void onResponse(Request in) throws IOException {
                                       // A response without "attid=" in its parameters belongs to
                                       // another request. The exception carries those parameters
                                       // to help trace it.
                                       String postAction;
                                       if ((postAction = in.params) == null || postAction.indexOf("attid=") == -1) {
                                           // The response is not for an attachment
                                           throw new RuntimeException("Attachment could not be displayed" +
                                               ((postAction != null) ? (": " + postAction) : ""));
                                       }
                                       String attachmentType;
                                       if ((attachmentType = in.readString()) == null) {
                                           showError("Attachment could not be displayed");
                                           return;
                                       }
                                       // The upgrade texts are read through readText, so a leading
                                       // "b" flag is dropped from each.
                                       if (attachmentType.equals("ERROR:NEED_UPGRADE")) {
                                           // User needs to upgrade the client to read this attachment
                                           String upgradeTitle = Util.readText(in);
                                           String upgradeDesc = Util.readText(in);
                                           Util.openNotice(upgradeTitle, upgradeDesc);
                                           return;
                                       }
                                       // The fields must be read in the server's order. A "t"
                                       // response has two extra fields before the address, "A" has
                                       // one, and "i" has none.
                                       if (attachmentType.equals("t")) { // Text attachment
                                           // Skip a field sent only for this type
                                           in.readString();
                                       }
                                       if (attachmentType.equals("t") || attachmentType.equals("A")) {
                                           // Skip a field sent for text attachments
                                           in.readString();
                                       }

                                       // Only show the contents if they belong to this page and the page is still current
                                       // Replies for an attachment other than the one last opened
                                       // are dropped. So are replies that arrive after the user
                                       // has left the page that openAttachment switches to. Types
                                       // other than "i", "t" and "A" are read but show nothing.
                                       if (in.readString().equals(getUrl()) &&
                                           MiniGMail.getController().getPage() == 9) {
                                           if (attachmentType.equals("i")) {
                                               // An image attachment
                                               showImage(in);
                                           }
                                           else if (attachmentType.equals("t") || attachmentType.equals("A")) {
                                               // Short and Long text attachments
                                               showText(in);
                                           }
                                       }
                                   }

                                   /**
                                    * Clears this page, switches to it and requests the attachment
                                    * from the server.
                                    * @param url The address stored for this page.
                                    * @param params The request parameters.
                                    */
                                   public final void openAttachment(String url, String params) {
                                       // Clear any existing page content, and show progress dialog
                                       MiniGMail.getController().setPage(9);
                                       // The address is stored before the request goes out.
                                       // onResponse later compares the address echoed in the reply
                                       // against getUrl().
                                       clearItems();
                                       updateLayout();
                                       this.url = url;
                                       this.params = params;
                                       Request.send(Request.getBaseUrl(), params, this, "Opening");
                                   }

                                   /**
                                    * Fetches the specified part of this page's contents.
                                    * @param order The index of the part.
                                    * @return The contents of the part.
                                    */
                                   public final String loadPart(int order) {
                                       return GraphicsUtil.readPart(getUrl(), getParams(), order);
                                   }

                                   private void showImage(Request in) throws IOException {
                                       try {
                                           Image image = in.readImage();
                                           ImageItem contentImage = new ImageItem(image);
                                           add(contentImage, Graphics.BOTTOM);
                                           resetScroll();
                                           // Show the new contents
                                           MiniGMail.getController().refresh();
                                           updateLayout();
                                           MiniGMail.getController().repaint();
                                       }
                                       catch (RuntimeException er) {
                                           // Reading the image can fail with a generic exception
                                           final String IMAGE_FORMAT_ERROR = "The image could not be read.";
                                           String errorDetails;
                                           // Only a failure whose message equals this text exactly
                                           // is shown on the page. Any other runtime exception
                                           // goes back to the caller.
                                           if (!Util.isBlank(errorDetails = er.getMessage()) &&
                                               errorDetails.equals(IMAGE_FORMAT_ERROR))
                                               showError(IMAGE_FORMAT_ERROR);
                                           else // Any other failure is passed on
                                               throw er;
                                       }
                                   }

                                   /**
                                    * Invoked when a widget of this page is activated.
                                    * @param widget The selected widget amongst
                                    * children of this parent.
                                    */
                                   public final void onItemAction(Widget widget, int x, int y) {
                                       boolean processed = false;
                                       // A notice gets the first chance to handle the action. The
                                       // frame's default handling runs only if the notice
                                       // declines.
                                       if (widget instanceof NoticeItem)
                                           processed = ((NoticeItem) widget).handleAction(x, y);
                                       if (!processed)
                                           super.onItemAction(widget, x, y);
                                   }

                                   private void showText(Request in) {
                                       // Read lines until the stream ends, then show them as a notice
                                       StringBuffer contents = new StringBuffer();
                                       try {
                                           // The loop ends only when readString throws
                                           // IOException, so end of stream is the normal exit.
                                           // Each line loses one leading ":" and gains a newline.
                                           while (true) {
                                               String line;
                                               if ((line = in.readString()).startsWith(":"))
                                                   line = line.substring(":".length());
                                               contents.append(line);
                                               contents.append("\n");
                                           }
                                       }
                                       catch (IOException ex) {
                                           // The text is shown through the same notice used for
                                           // errors. An empty body gets the generic failure
                                           // message instead.
                                           if (contents.length() == 0)
                                               showError("Attachment could not be displayed");
                                           else
                                               showError(contents.toString());
                                       }
                                   }

                                   public final synchronized boolean onError(int status) {
                                       boolean errorExpected;
                                       // Only status 500 becomes a notice on this page. Returning
                                       // false for every other status leaves it to the caller.
                                       switch (status) {
                                           case HttpConnection.HTTP_INTERNAL_ERROR:
                                               showError("Attachment could not be displayed");
                                               errorExpected = true;
                                               break;
                                           default:
                                               errorExpected = false;
                                       }
                                       return errorExpected;
                                   }

                                   /** Shows the given message and re-displays the page. */
                                   private void showError(String message) {
                                       // Show the note and refresh our widget content
                                       append(new NoticeItem(this, message, MiniGMail.getController().getWidth() - scrollBar.getWidth()));
                                       resetScroll();
                                       MiniGMail.getController().refresh();
                                       updateLayout();
                                       MiniGMail.getController().repaint();
                                   }
                               }
