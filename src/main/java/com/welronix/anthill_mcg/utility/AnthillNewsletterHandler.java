/*
 * Runs a newsletter sign-up through a chain of dialogs, where each dialog's completion callback
 * opens the next step. beginNewsLetter asks for consent, askForEmail and handleEmail collect and
 * check an address and remember it, and submitEmail starts the HTTP request. httpFinished then
 * reports the outcome and, on failure, loops back to the address prompt. The email field carries
 * the address between steps and pre-fills the prompt each time it is shown.
 */
package com.welronix.anthill_mcg.utility;

import com.welronix.net.HttpRunner;
import com.welronix.net.HttpRunnerListener;
import com.welronix.net.Newsletter;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.control.DialogView;

public class AnthillNewsletterHandler implements HttpRunnerListener {

    /**
     * Loaded from the "savedEmail" preference, the same key the feedback handler uses. An address
     * saved by either flow therefore pre-fills both prompts.
     */
    private String email;

    public AnthillNewsletterHandler()
    {
        // A missing preference becomes an empty string, so the input dialog is never given null as
        // its initial text.
        email = Preferences.getSharedPreferences().getString("savedEmail");
        if(email == null)
            email = "";
    }

    public void beginNewsLetter()
    {
        DialogView.ask(new DialogView.DialogListener()
        {
            public void dialogComplete(DialogView dialog)
            {
                int index = dialog.getResponseIndex();
                
                switch (index)
                {
                    // Only the first button leads on; any other response ends the flow without
                    // showing a dialog.
                    case 0: // YES
                        askForEmail();
                        break;
                    default: // CANCEL
                        break;
                }
            }
        }, "Sign up to recieve up-to-date information on software releases, discounts on products, and helpful articles.", new String[] {"Yes", "No"}, 1, 0.85f);
    }

    private void askForEmail()
    {
        DialogView.inputTextFullWidth(new DialogView.DialogListener()
        {
            public void dialogComplete(final DialogView dialog)
            {
                handleEmail(dialog);
            }
        }, "Please enter your email address", new String[] {"Ok", "Cancel"}, email, 35, 1, 0.85f);
    }

    private void handleEmail(DialogView dialog)
    {
        int index = dialog.getResponseIndex();
        // Any response other than the first button ends the flow here, and the typed text is not
        // stored.
        if(index == 0) // OK, check email
        {
            email = dialog.getResponseString();
            
            boolean canAdvance = false;
            String alertMessage = null;
            
            // The general string check runs first, so input that fails it gets the "required"
            // message, and only input that passes it reaches the email format check.
            if(Validation.checkString(email))
            {
                if(Validation.checkEmail(email))
                {
                    // The address is saved only after both checks pass, so an invalid entry never
                    // replaces the stored one.
                    Preferences.getSharedPreferences().set("savedEmail", email);
                    canAdvance = true;
                }
                else
                {
                    alertMessage = "Please make sure your email is valid.";
                }
            }
            else
            {
                alertMessage = "Your email address is required.";
            }
            
            if(canAdvance)
                submitEmail();
            else
            {
                // On failure the alert's callback reopens the prompt, which is pre-filled with the
                // rejected text because email was already updated above.
                DialogView.alert(new DialogView.DialogListener()
                {
                    public void dialogComplete(DialogView dialog)
                    {
                        askForEmail();
                    }
                }, alertMessage, "Ok");
            }
        }
    }

    private void submitEmail()
    {
        // This object is passed as the listener, so the server response arrives later in
        // httpFinished rather than being returned here.
        final HttpRunner runner = Newsletter.joinNewsletter(email, this);
        
        DialogView.ask(new DialogView.DialogListener()
        {
            public void dialogComplete(DialogView dialog)
            {
                // Pressing Cancel only stops the request; no result dialog is shown for it.
                runner.cancel(); // We don't care what happens
            }
        }, "Please wait while we process your request.", new String[] {"Cancel"});
    }

    
    //
    // HttpRunnerListener
    //
    public boolean httpFinished(HttpRunner runner, int tag, int status)
    {
        try
        {
            // Declared final so the anonymous dialog listener below can read it.
            final boolean shouldTryAgain;
            String alertMessage;
    
            String networkResponseString = runner.getResponseAsText();
            if(networkResponseString == null)
                networkResponseString = "";
    
            // The duplicate-signup text is checked before the status, so a successful status whose
            // body contains this text still gets the "already signed up" message.
            if(networkResponseString.indexOf("Hi, you've already signed up with this e-mail address") != -1)
            {
                shouldTryAgain = false;
                alertMessage = "You've already signed up for the newsletter with this email.";
            }
            else if(status / 100 == 2 || status == 302)
            {
                shouldTryAgain = false;
                alertMessage = "Please check your email for a confirmation to finish signing up.";
            }
            else
            {
                shouldTryAgain = true;
                alertMessage = "An error occurred while processing your request. Please make sure you have service and try again.";
            }
    
            DialogView.alert(new DialogView.DialogListener()
            {
                public void dialogComplete(DialogView dialog)
                {
                    if(shouldTryAgain)
                    {
                        // A failed request sends the user back to the address prompt, still
                        // pre-filled with the last address.
                        askForEmail();
                    }
                    else
                        FlurryInterface.logFlurryEvent("F&M: User is now signed up for our newsletter", null);
                }
            }, alertMessage, "Ok");
        }
        catch(Exception ex)
        {
            System.out.println("Problem in http finished " + ex);
            // Any exception while building the result dialog is printed and reported as false, and
            // no alert is shown.
            return false;
        }
        return true;
    }

    public void httpProgress(int tag, int counter) {
    }

}
