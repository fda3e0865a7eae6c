package com.talbeza.util.epub.cfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class CFIParserTest {
    @Test
    public void stepsBeforeTheBangAndTheRest() throws CFISyntaxException {
        StepsAndRemainder cfi = CFIParser.parseBeginningStepsOfFragment(
                "epubcfi(/6/4[" + CFIParser.escape("ch[1],^") + "]!/4/2/1:3)");
        List<Step> steps = cfi.getSteps();
        assertEquals(2, steps.size());
        assertEquals(6, steps.get(0).getIndex());
        assertNull(steps.get(0).getAssertion());
        assertEquals(4, steps.get(1).getIndex());
        assertEquals("ch[1],^", steps.get(1).getAssertion());
        // The remainder begins after the '!' and leaves out the closing parenthesis.
        assertEquals("/4/2/1:3", cfi.getRemainder());
    }

    @Test
    public void malformedFragmentsAreRejected() {
        // Each lacks one part: the epubcfi wrapper, the '!', steps before it, a numeric index, or
        // a closed assertion.
        for (String bad : new String[] {"/6/4!/2", "epubcfi(/6/4)", "epubcfi(!/4)", "epubcfi(/6/x!/4)",
                "epubcfi(/6[a^)", "epubcfi(/6[id/4!/2)"}) {
            try {
                CFIParser.parseBeginningStepsOfFragment(bad);
                fail(bad);
            } catch (CFISyntaxException expected) {
            }
        }
    }
}
