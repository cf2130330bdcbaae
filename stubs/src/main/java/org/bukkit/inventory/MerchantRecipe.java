// Stand-in for org.bukkit.inventory.MerchantRecipe: plain values; equality is identity, ingredients are copied in and out.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {
    private ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private int uses;
    private int maxUses;
    private boolean experienceReward;
    private int villagerExperience;
    private float priceMultiplier;
    private int demand;
    private int specialPrice;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this(result, 0, maxUses, false, 0, 0.0F);
    }

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience, float priceMultiplier) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getResult() {
        return result;
    }

    public void addIngredient(ItemStack item) {
        if (ingredients.size() >= 2) {
            throw new IllegalStateException("MerchantRecipe can only have maximum 2 ingredients!");
        }
        ingredients.add(item.clone());
    }

    public void setIngredients(List<ItemStack> ingredients) {
        if (ingredients.size() > 2) {
            throw new IllegalStateException("MerchantRecipe can only have maximum 2 ingredients!");
        }
        this.ingredients.clear();
        for (ItemStack item : ingredients) {
            this.ingredients.add(item.clone());
        }
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : ingredients) {
            copy.add(item.clone());
        }
        return copy;
    }

    /** The first ingredient as the game prices it: its amount adjusted by demand, price multiplier and special price. */
    public ItemStack getAdjustedIngredient1() {
        if (ingredients.isEmpty()) {
            return null;
        }
        ItemStack first = ingredients.get(0).clone();
        int base = first.getAmount();
        int demandCost = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        first.setAmount(Math.max(1, Math.min(first.getType().getMaxStackSize(), base + demandCost + specialPrice)));
        return first;
    }

    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public boolean hasExperienceReward() {
        return experienceReward;
    }

    public void setExperienceReward(boolean flag) {
        this.experienceReward = flag;
    }

    public int getVillagerExperience() {
        return villagerExperience;
    }

    public void setVillagerExperience(int villagerExperience) {
        this.villagerExperience = villagerExperience;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public void setPriceMultiplier(float priceMultiplier) {
        this.priceMultiplier = priceMultiplier;
    }
}
