// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: the personalisation
// entry shown with the dislike reasons.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {

    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
